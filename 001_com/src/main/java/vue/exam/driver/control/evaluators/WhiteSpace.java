package vue.exam.driver.control.evaluators;

/**
 * How white space in a response is treated before it is compared. The constant name is what the
 * scoring DSL writes and reads (:whitespace NORMALIZE).
 */
public enum WhiteSpace {
    PRESERVE,
    REMOVE_ALL,
    REMOVE_LEADING_AND_TRAILING,
    NORMALIZE;

    /**
     * Matches a constant name ignoring case; null or empty gives PRESERVE.
     *
     * @throws IllegalArgumentException for unknown text.
     */
    public static WhiteSpace selectorFromString(final String text) {
        if (text == null || text.trim().isEmpty()) {
            return PRESERVE;
        }
        return valueOf(text.trim().toUpperCase());
    }
}
