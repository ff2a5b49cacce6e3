/*
 * Holds a double together with its text. The double constructor makes the text with
 * Double.toString, while the text constructor keeps the trimmed input and parses it, so
 * valueAsString returns the caller's spelling and objectValue returns the parsed number.
 */
package vue.exam.driver.control.evaluators;

/**
 * A decimal variable. Built from text, it keeps that text, so "2.50" stays "2.50".
 */
public class DoubleVariable extends Variable {

    private final double value;
    private final String text;

    public DoubleVariable(final String name, final double value) {
        super(name);
        this.value = value;
        // Double.toString can use exponent form, for example "1.0E-5" for 0.00001.
        this.text = Double.toString(value);
    }

    public DoubleVariable(final String name, final String value) {
        super(name);
        // Trimming first means " 2.5 " is kept as "2.5". Non-numeric text throws
        // NumberFormatException.
        this.text = value.trim();
        this.value = Double.parseDouble(text);
    }

    @Override
    public VariableType getType() {
        return VariableType.DOUBLE;
    }

    @Override
    public String valueAsString() {
        return text;
    }

    @Override
    public Object objectValue() {
        return Double.valueOf(value);
    }
}
