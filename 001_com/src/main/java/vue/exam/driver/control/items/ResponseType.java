package vue.exam.driver.control.items;

/**
 * The kinds of value a response holds. The name of a constant is what the compiler writes as a
 * node's response type.
 */
public enum ResponseType {

    INTEGER,
    LOGICAL_IDENTIFIER,
    STRING;

    /**
     * @param name a constant's name, in any case
     * @return the response type of that name
     * @throws IllegalArgumentException if no response type has the name
     */
    public static ResponseType fromString(String name) {
        for (ResponseType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown response type: " + name);
    }
}
