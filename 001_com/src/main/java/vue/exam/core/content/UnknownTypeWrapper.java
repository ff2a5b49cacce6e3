package vue.exam.core.content;

/**
 * An attribute value whose class the node codec does not know: the class name and the value's
 * text.
 */
public final class UnknownTypeWrapper {

    private final String typeName;
    private final Object value;

    public UnknownTypeWrapper(final String typeName, final Object value) {
        this.typeName = typeName;
        this.value = value;
    }

    String getTypeName() {
        return typeName;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
