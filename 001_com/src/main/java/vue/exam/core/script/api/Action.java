package vue.exam.core.script.api;

/**
 * The action that may start other processes during an interactive or periodic method.
 * This information is returned from these scripting methods by setting their "action" variable value.
 */


public enum Action {

    /**
     * Idents are PascalCase strings distinct from the constant names; for example, END_ASSESSMENT
     * has ident "EndAssessment".
     */
    COMMENT("Comment"),
    END_ASSESSMENT("EndAssessment"),
    END_REVIEW("EndReview"),
    HELP("Help"),

    /**
     * Only valid for interactive methods, ignored for periodic methods.
     */
    NAVIGATOR("Navigator"),

    NEXT("Next"),
    PREVIOUS("Previous"),
    REVIEW_ALL("ReviewAll"),
    REVIEW_FLAGGED("ReviewFlagged"),
    REVIEW_INCOMPLETE("ReviewIncomplete"),
    REVIEW_INCORRECT("ReviewIncorrect"),

    /**
     * Only valid for interactive methods, ignored for periodic methods.
     */
    REVIEW_SCREEN("ReviewScreen");

    private String ident;

    /**
     * A null ident is rejected here, so getIdent never returns null.
     */
    Action(String ident) {
        if (ident == null) {
            throw new IllegalArgumentException("Null: ident");
        }

        this.ident = ident;
    }

    /**
     * Determine the string identifier associated with this {@link Action}.
     *
     * @return the string identifier associated with this {@link Action}.
     */
    public String getIdent() {
        return ident;
    }
}
