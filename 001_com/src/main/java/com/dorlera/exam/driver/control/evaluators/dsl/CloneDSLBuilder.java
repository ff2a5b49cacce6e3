/*
 * Turns a clone evaluator content node into Evaluate DSL text in a shared DSLBuilderBuffer. build
 * checks the engine type and writes the opening (clone "scope" line. buildCloneParams then emits
 * the top-level parameters and, when an input variable name is set, a find-vars clause. endExpr
 * closes the expression with one tab. The buffer is held in a field assigned only after the type
 * check, and the private helpers read that field, so they rely on build having set it.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;

/**
 * <p>Evaluator DSL builder. This is responsible for
 * creating the DSL for Clone evaluators.</p>
 * 
 */
public class CloneDSLBuilder implements EvaluatorDSLBuilder {

    @Override
    public void build(
            DSLBuilderBuffer buffer,
            ContentNode evaluatorNode,
            String scopeIdent) {
        EvaluationEngineType evaluatorType =
                (EvaluationEngineType) evaluatorNode
                        .getAttribute(AttributeKey.EVALUATION_ENGINE);

        // A missing or different engine type throws with both type names in the message and leaves
        // the buffer untouched.
        if (evaluatorType != null
                && EvaluationEngineType.CLONE_EVALUATOR.equals(evaluatorType)) {

            builderBuffer = buffer;

            builderBuffer.addValue(false, "\t")
                    .addToken(false, Evaluate.START_EXPR)
                    .addToken(true, Evaluate.CLONE)
                    .addValue(false, "\"" + scopeIdent + "\"")
                    .addValue(false, "\n");

            buildCloneParams(evaluatorNode, scopeIdent);
            // Any find-vars text ends without a newline, so this tab and closing paren follow it
            // on the same line.
            endExpr(1);
        } else {
            throw new RuntimeException(
                    "Evaluation node is of engine type '" + evaluatorType
                            + "' but should be '" + EvaluationEngineType
                                    .CLONE_EVALUATOR.toString()
                            + "'");
        }
    }

    private void buildCloneParams(ContentNode evaluator, String scope) {
        ContentNode[] variables = (ContentNode[]) evaluator
                .getAttribute(AttributeKey.OUTCOME_VARIABLES);
        ContentNode evaluationParameters = (ContentNode) evaluator
                .getAttribute(AttributeKey.EVALUATION_PARAMETERS);

        // Needs at least one outcome variable; only the first one's alias is used.
        String alias = (String) variables[0]
                .getAttribute(AttributeKey.VARIABLE_ALIAS);

        // Null attributes are skipped by addEvaluatorParameter. Include-sub-vars and precision are
        // written unquoted, for example :precision 2, while alias and rounding mode are quoted.
        Boolean includeSubVars = (Boolean) evaluationParameters
                .getAttribute(AttributeKey.INCLUDE_SUB_VARS);
        String roundingMode = (String) evaluationParameters
                .getAttribute(AttributeKey.ROUNDING_MODE);
        Integer precision = (Integer) evaluationParameters
                .getAttribute(AttributeKey.PRECISION);

        // Top level params
        builderBuffer
                .addEvaluatorParameter(includeSubVars, false,
                        Evaluate.INCLUDE_SUB_VARS)
                .addEvaluatorParameter(alias, true, Evaluate.ALIAS)
                .addEvaluatorParameter(roundingMode, true,
                        Evaluate.ROUNDING_MODE)
                .addEvaluatorParameter(precision, false, Evaluate.PRECISION);

        String inputVarName = (String) evaluationParameters
                .getAttribute(AttributeKey.INPUT_VARNAME);

        // The find-vars clause is written only when an input variable name exists. Its scope is
        // the linked reference id if one is present, otherwise the evaluator's own scope
        // identifier.
        if (inputVarName != null) {
            // default to scope
            String findVarsScope = scope;
            // if we have a linked reference id make it the scope
            String linkRefId = (String) evaluationParameters
                    .getAttribute(AttributeKey.LINKED_REFERENCE_ID);

            if (linkRefId != null) {
                findVarsScope = linkRefId;
            }

            // Build find vars
            DefaultDSLBuilder.buildFindVars(builderBuffer, findVarsScope,
                    inputVarName);
        }
    }

    /**
     * Ends the current expression with the given indent
     */
    private void endExpr(int depth) {
        // depth tabs precede the closing paren, so depth 1 yields a tab, then ), then a newline.
        for (int i = 0; i < depth; i++) {
            builderBuffer.addValue(false, "\t");
        }

        builderBuffer.addToken(false, Evaluate.END_EXPR).addValue(false, "\n");
    }

    /**
     * Set by build on each call and read by both buildCloneParams and endExpr.
     */
    private DSLBuilderBuffer builderBuffer;
}
