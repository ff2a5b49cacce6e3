package com.dorlera.exam.driver.control.evaluators.dsl;

/**
 * <p>DSL builder buffer. This is responsible for
 * collecting the text of the Evaluate
 * expression.</p>
 * 
 */
public final class DSLBuilderBuffer {

    /**
     * <p>Creates a new instance.</p>
     */
    public DSLBuilderBuffer() {
        evaluatorDSL = new StringBuilder();
        // Images are indexed by the EvaluateConstants token ids, so the two must stay in step.
        tokens = EvaluateConstants.tokenImage;
    }

    public DSLBuilderBuffer addToken(boolean padEnd, int token) {
        // Literal images carry their own quotes, which are stripped: the image ":alias" in quotes
        // becomes :alias. Images like <IDENT> have no quotes and pass through unchanged.
        String tokenValue = tokens[token].replaceAll("\"", "");
        addValue(padEnd, tokenValue);

        return this;
    }

    /**
     * With padEnd set, every value gets a trailing space, not only the last one.
     */
    public DSLBuilderBuffer addValue(boolean padEnd, String... values) {

        for (String value : values) {
            if (padEnd) {
                evaluatorDSL.append(value);
                evaluatorDSL.append(" ");
            } else {
                evaluatorDSL.append(value);
            }
        }

        return this;
    }

    /**
     * 
     * @return The built DSL string.
     */
    public String getDSLString() {
        return evaluatorDSL.toString();
    }

    /**
     * Adds evaluation param that conforms
     * to evaluator order. 
     * 
     * @param parameter The parameter to add
     * @param quoted If the value should be quoted, this
     * is for String values
     * @param token The {@link Evaluate} token
     * to associate with the Evaluator parameter.
     * @return {@link DSLBuilderBuffer}.
     */
    public DSLBuilderBuffer addEvaluatorParameter(Object parameter,
            boolean quoted, int token) {

        // A null parameter emits nothing, which makes every parameter optional in the output.
        if (parameter != null && parameter.toString() != null) {
            // A quoted alias x gives two tabs, :alias "x" and a newline; an unquoted precision 2
            // gives :precision 2.
            addValue(false, "\t", "\t").addToken(true, token);

            if (quoted) {
                addValue(false, "\"" + parameter + "\"");
            } else {
                addValue(false, parameter.toString());
            }

            // Add new line
            addValue(false, "\n");
        }

        return this;
    }

    private final StringBuilder evaluatorDSL;

    /** Token images. */
    private final String[] tokens;

    /** Constant for the new line. */
    private static final String LINE_SEPERATOR = "\n";

    /** Constant for the tab. */
    private static final String TAB = "\t";
}
