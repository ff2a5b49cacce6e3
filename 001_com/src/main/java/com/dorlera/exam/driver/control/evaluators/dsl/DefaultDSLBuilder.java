/*
 * Static helpers that append shared Evaluate DSL fragments to a caller-supplied DSLBuilderBuffer:
 * evaluation parameters, a variables block and a find-vars clause. Each helper writes in a fixed
 * order and keeps no state, so the caller controls where the text lands and the indentation around
 * it. Parameter values go through addEvaluatorParameter, which skips nulls and writes each present
 * value on its own line behind two tabs.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * <p>Shared DSL building helpers for evaluators.</p>
 * 
 */
public final class DefaultDSLBuilder {

    /**
     * <p>Not instantiable.</p>
     */
    private DefaultDSLBuilder() {
        // Private constructor
    }

    /**
     * Emits up to ten parameters from the node's local attributes in this fixed order, leaving
     * absent ones out with no placeholder. Pass and fail values, mapping scale and rounding mode
     * are quoted, while the numeric values are not, so a cut score of 70 becomes :cut-score 70 on
     * its own line. Callers that also write precision or rounding mode themselves can get those
     * keys twice.
     */
    public static void buildEvaluationParams(
            DSLBuilderBuffer builderBuffer,
            ContentNode evaluatorNode) {

        builderBuffer.addEvaluatorParameter(
                evaluatorNode
                        .getLocalAttribute(AttributeKey.PASS_VARIABLE_VALUE),
                true, Evaluate.PASS_VARIABLE_VALUE)
                .addEvaluatorParameter(
                        evaluatorNode.getLocalAttribute(
                                AttributeKey.FAIL_VARIABLE_VALUE),
                        true, Evaluate.FAIL_VARIABLE_VALUE)
                .addEvaluatorParameter(
                        evaluatorNode
                                .getLocalAttribute(AttributeKey.CUT_SCORE),
                        false, Evaluate.CUT_SCORE_VALUE)
                .addEvaluatorParameter(
                        evaluatorNode
                                .getLocalAttribute(AttributeKey.MAPPING_SCALE),
                        true, Evaluate.MAPPING_SCALE)
                .addEvaluatorParameter(
                        evaluatorNode.getLocalAttribute(AttributeKey.MIN),
                        false, Evaluate.MIN_VAL)
                .addEvaluatorParameter(
                        evaluatorNode.getLocalAttribute(AttributeKey.MAX),
                        false, Evaluate.MAX_VAL)
                .addEvaluatorParameter(
                        evaluatorNode.getLocalAttribute(AttributeKey.SCALE_MIN),
                        false, Evaluate.SCALE_MIN_VAL)
                .addEvaluatorParameter(
                        evaluatorNode.getLocalAttribute(AttributeKey.SCALE_MAX),
                        false, Evaluate.SCALE_MAX_VAL)
                .addEvaluatorParameter(
                        evaluatorNode.getLocalAttribute(AttributeKey.PRECISION),
                        false, Evaluate.PRECISION)
                .addEvaluatorParameter(
                        evaluatorNode
                                .getLocalAttribute(AttributeKey.ROUNDING_MODE),
                        true, Evaluate.ROUNDING_MODE);
    }

    /**
     * Wraps one (variable ...) block per entry inside a (variables ...) block, with each closing
     * paren on its own line. An empty array yields only the opening (variables line followed by a
     * closing paren line. The title is read with getAttribute, while the other fields use
     * getLocalAttribute.
     */
    public static void buildVariablesFromList(
            DSLBuilderBuffer builderBuffer,
            ContentNode[] variables) {
        // Variables expression

        builderBuffer.addToken(false, Evaluate.START_EXPR)
                .addToken(false, Evaluate.VARIABLES).addValue(false, "\n");

        // Every variable field, including type and the min and max values, is written quoted; null
        // fields are skipped.
        for (ContentNode variable : variables) {
            builderBuffer.addToken(false, Evaluate.START_EXPR)
                    .addToken(false, Evaluate.VARIABLE).addValue(false, "\n")
                    .addEvaluatorParameter(
                            variable.getAttribute(AttributeKey.TITLE), true,
                            Evaluate.TITLE)
                    .addEvaluatorParameter(
                            variable.getLocalAttribute(
                                    AttributeKey.VARIABLE_NAME),
                            true, Evaluate.VAR_NAME)
                    .addEvaluatorParameter(
                            variable.getLocalAttribute(
                                    AttributeKey.VARIABLE_ALIAS),
                            true, Evaluate.ALIAS)
                    .addEvaluatorParameter(
                            variable.getLocalAttribute(
                                    AttributeKey.VARIABLE_TYPE),
                            true, Evaluate.TYPE)
                    .addEvaluatorParameter(
                            variable.getLocalAttribute(
                                    AttributeKey.VARIABLE_DEFAULT_VALUE),
                            true, Evaluate.DEFAULT_VAL)
                    .addEvaluatorParameter(
                            variable.getLocalAttribute(
                                    AttributeKey.VARIABLE_MAX_VALUE),
                            true, Evaluate.MAX_VAL)
                    .addEvaluatorParameter(
                            variable.getLocalAttribute(
                                    AttributeKey.VARIABLE_MIN_VALUE),
                            true, Evaluate.MIN_VAL);

            // End variable
            builderBuffer.addToken(false, Evaluate.END_EXPR)
                    .addValue(false, "\n");
        }

        // End Variables - variable section
        builderBuffer.addToken(false, Evaluate.END_EXPR).addValue(false, "\n");
    }

    /**
     * Writes the clause inline, with no leading tabs and no trailing newline: scope S1 and name
     * score give :vars (find-vars "S1" (name-matcher "score")). Scope and name are wrapped in
     * quotes exactly as given, without escaping.
     */
    public static void buildFindVars(
            DSLBuilderBuffer builderBuffer,
            String scope,
            String inputvarname) {

        // The padded tokens and the padded scope supply the single spaces in the result, while the
        // unpadded parens sit flush against their neighbours.
        builderBuffer.addToken(true, Evaluate.VARS)
                .addToken(false, Evaluate.START_EXPR)
                .addToken(true, Evaluate.FIND_VARS)
                .addValue(true, "\"" + scope + "\"")
                .addToken(false, Evaluate.START_EXPR)
                .addToken(true, Evaluate.NAME_MATCHER)
                .addValue(false, "\"" + inputvarname + "\"")
                .addToken(false, Evaluate.END_EXPR)
                .addToken(false, Evaluate.END_EXPR);
    }

    /** Constant for the new line. */
    private static final String LINE_SEPERATOR = "\n";

}
