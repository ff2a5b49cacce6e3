package vue.exam.core.content;

import java.util.NoSuchElementException;

/**
 * The item response theory models that adaptive selection evaluates items with.
 */
public enum IRTEvaluationType {
    ONE_PARAMETER_LOGISTIC("1PL"),
    TWO_PARAMETER_LOGISTIC("2PL"),
    THREE_PARAMETER_LOGISTIC("3PL");

    private final String value;

    IRTEvaluationType(final String value) {
        this.value = value;
    }

    /**
     * The model with the given attribute value, ignoring case.
     *
     * @throws NoSuchElementException if no model has that value
     */
    public static IRTEvaluationType fromString(final String value) {
        for (final IRTEvaluationType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new NoSuchElementException("Unknown IRT evaluation type: " + value);
    }

    @Override
    public String toString() {
        return value;
    }
}
