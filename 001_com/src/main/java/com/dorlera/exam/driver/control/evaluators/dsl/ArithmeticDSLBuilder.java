/*
 * Turns an arithmetic evaluator content node into Evaluate DSL text appended to a shared
 * DSLBuilderBuffer. build checks the engine type and opens the expression with the scope
 * identifier. buildParams then emits alias, type and operator, followed by the shared evaluation
 * parameters, and buildOperands writes the operand list before build closes the expression. The
 * buffer is kept in a field during build, so the helpers depend on build having set it first.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * <p>Evaluator DSL builder. This is responsible for
 * creating the DSL for Arithmetic evaluators.</p>
 * 
 */
public class ArithmeticDSLBuilder implements EvaluatorDSLBuilder {

    @SuppressWarnings("unchecked")
    @Override
    public void build(
            DSLBuilderBuffer buffer,
            ContentNode evaluatorNode,
            String scopeIdent) {
        this.buf = buffer;
        EvaluationEngineType evaluatorType =
                (EvaluationEngineType) evaluatorNode
                        .getAttribute(AttributeKey.EVALUATION_ENGINE);

        // A missing or different engine type throws with both type names in the message before any
        // text is written; for scope S the opening line is a tab, then (arithmetic "S" and a
        // newline.
        if (evaluatorType != null
                && EvaluationEngineType.ARITHMETIC_EVALUATOR
                        .equals(evaluatorType)) {
            buf.addValue(false, "\t").addToken(false, Evaluate.START_EXPR)
                    .addToken(true, Evaluate.ARITHMETIC)
                    .addValue(false, "\"" + scopeIdent + "\"")
                    .addValue(false, "\n");

            buildParams(evaluatorNode);
            // The operands list ends without a newline, so one is added here before the
            // tab-indented closing paren.
            buf.addValue(false, "\n").addValue(false, "\t")
                    .addToken(false, Evaluate.END_EXPR).addValue(false, "\n");
        } else {
            throw new RuntimeException(
                    "Evaluation node is of engine type '" + evaluatorType
                            + "' but should be '" + EvaluationEngineType
                                    .ARITHMETIC_EVALUATOR.toString()
                            + "'");
        }
    }

    private void buildParams(ContentNode evaluator) {
        ContentNode[] variables = (ContentNode[]) evaluator
                .getAttribute(AttributeKey.OUTCOME_VARIABLES);
        ContentNode evaluationParameters = (ContentNode) evaluator
                .getAttribute(AttributeKey.EVALUATION_PARAMETERS);

        // Requires at least one outcome variable; only the first variable's alias is emitted.
        String alias = (String) variables[0]
                .getAttribute(AttributeKey.VARIABLE_ALIAS);
        VariableType type = (VariableType) evaluationParameters
                .getAttribute(AttributeKey.VARIABLE_TYPE);

        String operator = (String) evaluationParameters
                .getAttribute(AttributeKey.OPERATOR);
        List<String> operands = (List<String>) evaluationParameters
                .getAttribute(AttributeKey.OPERANDS);

        // Top level params
        buf.addEvaluatorParameter(alias, true, Evaluate.ALIAS)
                .addEvaluatorParameter(type, true, Evaluate.TYPE)
                .addEvaluatorParameter(operator, true, Evaluate.OPERATOR);

        // Evaluation Parameters
        DefaultDSLBuilder.buildEvaluationParams(buf, evaluationParameters);

        buildOperands(operands);

    }

    private void buildOperands(List<String> operands) {

        buf.addValue(false, "\t", "\t").addToken(false, Evaluate.START_EXPR)
                .addToken(true, Evaluate.OPERANDS);

        // Operands are quoted and separated by single spaces: ["a","b"] gives (operands "a" "b"),
        // while an empty list gives (operands ) because the keyword token is padded.
        for (int i = 0; i < operands.size(); i++) {
            String operand = operands.get(i);
            if (i > 0) {
                buf.addValue(false, " ");
            }
            buf.addValue(false, "\"" + operand + "\"");
        }

        // Close operands
        buf.addToken(false, Evaluate.END_EXPR);
    }

    private DSLBuilderBuffer buf;
}
