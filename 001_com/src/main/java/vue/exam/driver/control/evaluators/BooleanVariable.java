package vue.exam.driver.control.evaluators;

/**
 * A true/false variable.
 */
public class BooleanVariable extends Variable {

    private final boolean value;

    public BooleanVariable(final String name, final boolean value) {
        super(name);
        this.value = value;
    }

    /**
     * @param value "true" (any case) or "1" give true; anything else, "0" included, gives false.
     */
    public BooleanVariable(final String name, final String value) {
        this(name, value != null && ("1".equals(value.trim()) || Boolean.parseBoolean(value.trim())));
    }

    @Override
    public VariableType getType() {
        return VariableType.BOOLEAN;
    }

    @Override
    public String valueAsString() {
        return Boolean.toString(value);
    }

    @Override
    public Object objectValue() {
        return Boolean.valueOf(value);
    }
}
