/*
 * Holds an int. The text constructor parses trimmed decimal text, and valueAsString rebuilds the
 * text from the number, so "+07" reads back as "7".
 */
package vue.exam.driver.control.evaluators;

/**
 * A whole-number variable.
 */
public class IntegerVariable extends Variable {

    private final int value;

    public IntegerVariable(final String name, final int value) {
        super(name);
        this.value = value;
    }

    /**
     * @param value Decimal text of a whole number, e.g. "12" or "-3".
     */
    public IntegerVariable(final String name, final String value) {
        // Text such as "1.5" or "3000000000" throws NumberFormatException, because parseInt
        // accepts only whole numbers within the int range.
        this(name, Integer.parseInt(value.trim()));
    }

    @Override
    public VariableType getType() {
        return VariableType.INTEGER;
    }

    @Override
    public String valueAsString() {
        return Integer.toString(value);
    }

    @Override
    public Object objectValue() {
        return Integer.valueOf(value);
    }
}
