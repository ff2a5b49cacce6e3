/*
 * Writes a content node as tagged, big-endian binary data into an in-memory buffer.
 * ContentNode.stream drives the encoder through writeInt, writeKey, writeString and writeValue.
 * writeValue writes one tag byte and then the payload, recursing for arrays, lists, maps and
 * nested nodes. Class names are written as indexes, and keys as ids, both recorded in the shared
 * TypeTable, so the bytes decode only together with that table. Every IOException becomes a
 * StreamException naming the node.
 */
package vue.exam.core.content;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Encodes a content node into bytes: {@code node.stream(encoder)} writes the node, then
 * {@link #getData()} returns the bytes. Attribute values are written with a tag for their kind;
 * class names and attribute keys go into the {@link TypeTable}.
 */
public final class StreamEncoder {

    /**
     * These tag numbers are the wire format read by StreamDecoder's switch. Changing or reusing
     * one makes stored data decode as the wrong kind.
     */
    static final byte NULL = 0;
    static final byte STRING = 1;
    static final byte BOOLEAN = 2;
    static final byte INTEGER = 3;
    static final byte LONG = 4;
    static final byte DOUBLE = 5;
    static final byte BYTES = 6;
    static final byte ARRAY = 7;
    static final byte LIST = 8;
    static final byte MAP = 9;
    static final byte ENUM = 10;
    static final byte NODE = 11;
    static final byte OTHER = 12;

    /**
     * Used only in the failure message.
     */
    private final ContentNode node;
    private final TypeTable typeTable;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * DataOutputStream writes straight into the byte buffer, so getData needs no flush.
     */
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * @param node the node that will be written
     * @param typeTable receives the class names the node's values need
     */
    public StreamEncoder(final ContentNode node, final TypeTable typeTable) {
        this.node = node;
        this.typeTable = typeTable;
    }

    /** The bytes written so far. */
    public byte[] getData() {
        // Returns a copy, so later writes do not change an array already returned.
        return bytes.toByteArray();
    }

    void writeInt(final int value) throws StreamException {
        try {
            out.writeInt(value);
        } catch (final IOException e) {
            throw failure(e);
        }
    }

    /** Writes the key's id; the type table keeps the key for readers that lack it. */
    void writeKey(final AttributeKey key) throws StreamException {
        // addKey keeps only the first entry per id, so writing a key many times adds nothing more
        // to the table.
        typeTable.addKey(key);
        writeInt(key.getId());
    }

    /** Writes a string of any length, or null. */
    void writeString(final String value) throws StreamException {
        if (value == null) {
            // The -1 marker keeps null apart from the empty string, which writes a length of 0.
            writeInt(-1);
            return;
        }
        // The length is the UTF-8 byte count, not the character count. For example, "é" writes
        // length 2.
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    void writeValue(final Object value) throws StreamException {
        try {
            // The order of checks decides the tag. A Float or Short reaches the last branch, so
            // 1.5f is written as OTHER with "java.lang.Float" and "1.5" and decodes as an
            // UnknownTypeWrapper rather than as a Float.
            if (value == null) {
                out.writeByte(NULL);
            } else if (value instanceof String) {
                out.writeByte(STRING);
                writeString((String) value);
            } else if (value instanceof Boolean) {
                out.writeByte(BOOLEAN);
                out.writeBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                out.writeByte(INTEGER);
                out.writeInt((Integer) value);
            } else if (value instanceof Long) {
                out.writeByte(LONG);
                out.writeLong((Long) value);
            } else if (value instanceof Double) {
                out.writeByte(DOUBLE);
                out.writeDouble((Double) value);
            } else if (value instanceof byte[]) {
                out.writeByte(BYTES);
                writeBytes((byte[]) value);
            } else if (value instanceof Object[]) {
                // This matches any array of reference type; int[] and other primitive arrays
                // besides byte[] fall to the last branch. The component class name lets the
                // decoder rebuild, for example, a String[].
                final Object[] array = (Object[]) value;
                out.writeByte(ARRAY);
                out.writeInt(typeTable.indexOf(array.getClass().getComponentType().getName()));
                out.writeInt(array.length);
                for (final Object element : array) {
                    writeValue(element);
                }
            } else if (value instanceof List) {
                // Only the size and the elements are written, not the list class.
                out.writeByte(LIST);
                out.writeInt(((List<?>) value).size());
                for (final Object element : (List<?>) value) {
                    writeValue(element);
                }
            } else if (value instanceof Map) {
                // Entries are written in the map's own iteration order.
                out.writeByte(MAP);
                out.writeInt(((Map<?, ?>) value).size());
                for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    writeValue(entry.getKey());
                    writeValue(entry.getValue());
                }
            } else if (value instanceof Enum) {
                out.writeByte(ENUM);
                // getDeclaringClass names the enum itself, even for a constant with its own body,
                // which Enum.valueOf needs when decoding.
                out.writeInt(typeTable.indexOf(((Enum<?>) value).getDeclaringClass().getName()));
                writeString(((Enum<?>) value).name());
            } else if (value instanceof ContentNode) {
                // The nested node writes into this same buffer and type table.
                out.writeByte(NODE);
                ((ContentNode) value).stream(this);
            } else if (value instanceof UnknownTypeWrapper) {
                out.writeByte(OTHER);
                // The stored type name is written back rather than the wrapper's class, so unknown
                // values survive repeated round trips.
                out.writeInt(typeTable.indexOf(((UnknownTypeWrapper) value).getTypeName()));
                writeString(String.valueOf(((UnknownTypeWrapper) value).getValue()));
            } else {
                // A class the codec does not know keeps its name and its text.
                out.writeByte(OTHER);
                out.writeInt(typeTable.indexOf(value.getClass().getName()));
                writeString(value.toString());
            }
        } catch (final IOException e) {
            throw failure(e);
        }
    }

    /**
     * The length prefix comes first, then the raw bytes. There is no null marker here, so
     * writeString deals with null before calling.
     */
    private void writeBytes(final byte[] data) throws StreamException {
        try {
            out.writeInt(data.length);
            out.write(data);
        } catch (final IOException e) {
            throw failure(e);
        }
    }

    private StreamException failure(final IOException e) {
        // The message names the node given to the constructor, even when the failure happened in a
        // nested node.
        return new StreamException("Unable to encode " + node, e);
    }
}
