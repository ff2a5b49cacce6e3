/*
 * Lists response condition operators, each tagged by its constructor as comparison or not: AND,
 * OR, NOT, TRUE and IWS are not, and all others are.
 */
package vue.exam.core.script.api;

/**
 * Enum for response conditions to use when a response gets checked.
 */


public enum ResponseOperatorType {

    AND(false),
    OR(false),
    NOT(false),
    TRUE(false),
    IWS(false),
    ORDERED_LIST(true),
    EQUAL(true),
    UNANSWERED(true),
    CHEATING_OCCURRED(true),
    EXTERNAL(true),
    GT(true),
    GTE(true),
    LT(true),
    LTE(true),
    RESPONSE_LOCKED(true);

    /**
     * Fixed per constant at construction and exposed by isComparisonOperator.
     */
    private final boolean isComparisonOperator;

    ResponseOperatorType(boolean isComparisonOperator) {
        this.isComparisonOperator = isComparisonOperator;
    }

    public boolean isComparisonOperator() {
        return this.isComparisonOperator;
    }
}
