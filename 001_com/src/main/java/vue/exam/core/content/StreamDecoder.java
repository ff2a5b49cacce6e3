/*
 * Rebuilds a content node tree from bytes, reading one node as its type name, its name, a target
 * type for a reference node, a counted list of attribute id/value pairs, and then a counted list
 * of children, each read the same way. Values start with a tag byte whose numbers and layouts
 * mirror StreamEncoder.writeValue. Class names are found by index and unknown attribute keys by id
 * in the TypeTable that was filled while encoding. All reads advance one shared cursor, so each
 * step must consume exactly the bytes written for its item.
 */
package vue.exam.core.content;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads back a content node written by {@link ContentNode#stream(StreamEncoder)}. A node type or
 * an attribute key (kept in the type table) that the reading program lacks is registered.
 */
final class StreamDecoder {

    /**
     * Wraps the whole byte array. A read that takes too few or too many bytes puts every later
     * read out of step.
     */
    private final DataInputStream in;
    /**
     * Must be the table filled when these bytes were encoded, or indexes and ids resolve to the
     * wrong names.
     */
    private final TypeTable typeTable;

    private StreamDecoder(final byte[] data, final TypeTable typeTable) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
        this.typeTable = typeTable;
    }

    /**
     * Each call builds a fresh decoder, so concurrent decodes share no cursor. Truncated data
     * surfaces as EOFException, and a negative length as NegativeArraySizeException; both are
     * wrapped into the one checked exception.
     */
    static ContentNode decode(final byte[] data, final TypeTable typeTable) throws StreamException {
        try {
            return new StreamDecoder(data, typeTable).readNode();
        } catch (final IOException | IllegalArgumentException | NegativeArraySizeException e) {
            throw new StreamException("Invalid content data", e);
        }
    }

    private ContentNode readNode() throws IOException, StreamException {
        final NodeType type = nodeType(readString());
        final String name = readString();
        // A reference node carries one more string, the type of the node it points to, and is
        // built from a ContentKey instead of a type.
        final ContentNode node = (type == NodeType.REFERENCE)
                ? new ContentNode(new ContentKey(nodeType(readString()), name))
                : new ContentNode(type, name);
        // A count of zero or below reads no attributes.
        for (int count = in.readInt(); count > 0; count--) {
            final int id = in.readInt();
            AttributeKey key = AttributeKey.forId(id);
            // The table is consulted only for ids the running program does not know. It gives the
            // key's name and its value class name.
            final String[] stored = key == null ? typeTable.getKey(id) : null;
            if (stored != null) {
                // A value class that cannot be loaded still lets the key be registered, with
                // Object as its value class.
                final Class<?> valueClass = classOrNull(stored[1]);
                key = AttributeKey.readKey(id, stored[0], valueClass == null ? Object.class : valueClass);
            }
            // An id known neither to the program nor to the table cannot become a key, so decoding
            // stops and names the node read so far.
            if (key == null) {
                throw new StreamException("Unknown attribute id " + id + " in " + node);
            }
            node.setAttribute(key, readValue());
        }
        // Children follow all attributes and keep their written order. Nesting depth is bounded
        // only by the call stack.
        for (int count = in.readInt(); count > 0; count--) {
            node.addChild(readNode());
        }
        return node;
    }

    private Object readValue() throws IOException, StreamException {
        final byte tag = in.readByte();
        switch (tag) {
            case StreamEncoder.NULL:
                return null;
            case StreamEncoder.STRING:
                return readString();
            case StreamEncoder.BOOLEAN:
                return in.readBoolean();
            case StreamEncoder.INTEGER:
                return in.readInt();
            case StreamEncoder.LONG:
                return in.readLong();
            case StreamEncoder.DOUBLE:
                return in.readDouble();
            case StreamEncoder.BYTES:
                return readBytes();
            case StreamEncoder.ARRAY: {
                // The array layout is the element class index, the length, then each element as a
                // tagged value.
                final Class<?> elementClass = classOrNull(typeTable.getTypeName(in.readInt()));
                final int length = in.readInt();
                // For "java.lang.String" this builds a String[], so the runtime array type
                // survives the round trip. An unloadable class gives Object[] instead.
                final Object[] array = (Object[]) Array.newInstance(
                        elementClass == null ? Object.class : elementClass, length);
                for (int i = 0; i < length; i++) {
                    array[i] = readValue();
                }
                return array;
            }
            case StreamEncoder.LIST: {
                // Whatever list class was written, it comes back as an ArrayList.
                final List<Object> list = new ArrayList<>();
                for (int count = in.readInt(); count > 0; count--) {
                    list.add(readValue());
                }
                return list;
            }
            case StreamEncoder.MAP: {
                // A LinkedHashMap keeps the written entry order, and a repeated key keeps the last
                // value read.
                final Map<Object, Object> map = new LinkedHashMap<>();
                for (int count = in.readInt(); count > 0; count--) {
                    map.put(readValue(), readValue());
                }
                return map;
            }
            case StreamEncoder.ENUM:
                // Arguments are evaluated left to right, so the class index is read before the
                // constant name, matching the order the encoder writes them.
                return readEnum(typeTable.getTypeName(in.readInt()), readString());
            case StreamEncoder.NODE:
                return readNode();
            case StreamEncoder.OTHER:
                // The name and text are kept as they are, so encoding this wrapper again writes
                // the same OTHER entry.
                return new UnknownTypeWrapper(typeTable.getTypeName(in.readInt()), readString());
            default:
                // An unknown tag means the data is corrupt or out of step, and nothing after it
                // can be trusted.
                throw new StreamException("Unknown value tag " + tag);
        }
    }

    /**
     * A class that does not load, is not an enum, or lacks the constant, for example a renamed
     * constant, yields an UnknownTypeWrapper with the same name and text.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object readEnum(final String className, final String constant) {
        final Class<?> type = classOrNull(className);
        if (type != null && type.isEnum()) {
            try {
                return Enum.valueOf((Class<? extends Enum>) type, constant);
            } catch (final IllegalArgumentException e) {
                // A constant this version does not have is kept as text.
            }
        }
        return new UnknownTypeWrapper(className, constant);
    }

    /**
     * Passing true initializes the class. A missing class gives null, so callers can fall back
     * instead of failing.
     */
    private static Class<?> classOrNull(final String className) {
        try {
            return Class.forName(className, true, StreamDecoder.class.getClassLoader());
        } catch (final ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * A null name arrives when the string was written with the -1 length marker.
     */
    private static NodeType nodeType(final String name) throws StreamException {
        if (name == null) {
            throw new StreamException("Unknown node type: null");
        }
        return NodeType.readType(name);
    }

    /**
     * A length of -1 is the null marker from StreamEncoder.writeString, and a length of 0 gives
     * the empty string.
     */
    private String readString() throws IOException {
        final int length = in.readInt();
        if (length < 0) {
            return null;
        }
        final byte[] data = new byte[length];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Byte arrays have no null marker. A negative length throws NegativeArraySizeException, which
     * decode wraps.
     */
    private byte[] readBytes() throws IOException {
        final byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
