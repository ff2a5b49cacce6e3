/*
 * Holds text without converting it. valueAsString and objectValue both return the same stored
 * reference, null included.
 */
package vue.exam.driver.control.evaluators;

/**
 * A text variable; its value may be null.
 */
public class StringVariable extends Variable {

    private final String value;

    public StringVariable(final String name, final String value) {
        super(name);
        this.value = value;
    }

    @Override
    public VariableType getType() {
        return VariableType.STRING;
    }

    @Override
    public String valueAsString() {
        // The value is returned as given, with no trimming.
        return value;
    }

    @Override
    public Object objectValue() {
        return value;
    }
}
