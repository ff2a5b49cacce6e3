package vue.exam.driver.control.items;

import java.util.NoSuchElementException;

/**
 * The type of a candidate's response, as stored in an item's response nodes (toString).
 */
public enum ResponseType {
    INTEGER("Integer"),
    DECIMAL("Decimal"),
    STRING("String"),
    LOGICAL_IDENTIFIER("LogicalIdentifier");

    private final String name;

    ResponseType(String name) {
        this.name = name;
    }

    /**
     * @throws NoSuchElementException when no type has the name (case ignored)
     */
    public static ResponseType fromString(String name) {
        for (ResponseType type : values()) {
            if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name))
                return type;
        }
        throw new NoSuchElementException("Unknown response type: " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
