package vue.exam.core.content;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class names that encoded content refers to by index (enum values, array element classes,
 * values of unknown classes), and the attribute keys it refers to by id. Encoding adds the names
 * and keys it needs; the table is kept beside the encoded content and given again to decode it.
 */
public final class TypeTable {

    private final List<String> names = new ArrayList<>();

    /** By key id: the key's name and the name of its value class. */
    private final Map<Integer, String[]> keys = new LinkedHashMap<>();

    /**
     * Reads a table written by {@link #getData()}; an empty array gives an empty table.
     */
    public TypeTable(final byte[] data) throws StreamException {
        if (data.length == 0) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            for (int count = in.readInt(); count > 0; count--) {
                names.add(in.readUTF());
            }
            for (int count = in.available() > 0 ? in.readInt() : 0; count > 0; count--) {
                keys.put(in.readInt(), new String[] { in.readUTF(), in.readUTF() });
            }
        } catch (final IOException e) {
            throw new StreamException("Invalid type table", e);
        }
    }

    /** The index of the class name, added to the table when missing. */
    synchronized int indexOf(final String className) {
        int index = names.indexOf(className);
        if (index < 0) {
            names.add(className);
            index = names.size() - 1;
        }
        return index;
    }

    synchronized void addKey(final AttributeKey key) {
        keys.computeIfAbsent(key.getId(), id -> new String[] { key.toString(), key.getValueClass().getName() });
    }

    /** The name and the value class name of the key with the id, or null. */
    synchronized String[] getKey(final int id) {
        return keys.get(id);
    }

    synchronized String getTypeName(final int index) throws StreamException {
        if (index < 0 || index >= names.size()) {
            throw new StreamException("Unknown type index: " + index);
        }
        return names.get(index);
    }

    public synchronized byte[] getData() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(names.size());
            for (final String name : names) {
                out.writeUTF(name);
            }
            out.writeInt(keys.size());
            for (final Map.Entry<Integer, String[]> key : keys.entrySet()) {
                out.writeInt(key.getKey());
                out.writeUTF(key.getValue()[0]);
                out.writeUTF(key.getValue()[1]);
            }
        } catch (final IOException e) {
            // A byte array stream does not fail.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
