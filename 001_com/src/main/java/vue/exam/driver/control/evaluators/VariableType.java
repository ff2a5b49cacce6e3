package vue.exam.driver.control.evaluators;

/**
 * The kinds of {@link Variable}. The labels (Integer, Decimal, String, Boolean) are what the DSLs
 * write and read, e.g. :type "Decimal" or var-decimal.
 */
public enum VariableType {
    INTEGER("Integer"),
    DOUBLE("Decimal"),
    STRING("String"),
    BOOLEAN("Boolean");

    private final String label;

    VariableType(final String label) {
        this.label = label;
    }

    /**
     * Matches a label or a constant name, ignoring case and surrounding spaces.
     *
     * @return The type, or null for null.
     * @throws IllegalArgumentException for unknown text.
     */
    public static VariableType selectorFromString(final String text) {
        if (text == null) {
            return null;
        }
        final String trimmed = text.trim();
        for (final VariableType type : values()) {
            if (type.label.equalsIgnoreCase(trimmed) || type.name().equalsIgnoreCase(trimmed)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown variable type: " + text);
    }

    /**
     * Creates a variable of this kind from the value's text.
     */
    public Variable makeVariable(final String name, final String title, final String value) {
        final Variable variable;
        switch (this) {
            case INTEGER:
                variable = new IntegerVariable(name, value);
                break;
            case DOUBLE:
                variable = new DoubleVariable(name, value);
                break;
            case BOOLEAN:
                variable = new BooleanVariable(name, value);
                break;
            default:
                variable = new StringVariable(name, value);
                break;
        }
        variable.setTitle(title);
        return variable;
    }

    @Override
    public String toString() {
        return label;
    }
}
