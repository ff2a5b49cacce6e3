package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;

/**
 * Builds a sum of scores evaluator expression for a content tree node.
 * 
 */
public final class SumOfScoresDSLBuilder implements EvaluatorDSLBuilder
{
	/**
	 * Set on every build call so buildParams appends to the same buffer as build.
	 */
	private DSLBuilderBuffer buf;

	/**
     * Creates a sum of scores evaluator expression and appends it to the builder buffer.
     * @param buffer  The output build buffer.
     * @param evaluatorNode  The tree content node to get evaluator properties for.
     * @param scopeIdent  The expression scope identifier.
     */
	@Override
	public void build(DSLBuilderBuffer buffer, ContentNode evaluatorNode, String scopeIdent)
	{
		EvaluationEngineType evaluatorType = (EvaluationEngineType) evaluatorNode.getAttribute(AttributeKey.EVALUATION_ENGINE);

		if ( evaluatorType != null &&
		     EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR.equals(evaluatorType) )
		{
			buf = buffer;

			// Writes the opening line: a tab, the open token, sum-of-scores, the quoted scope, then
			// a newline.
			buf.addValue(false, "\t")
				.addToken(false, Evaluate.START_EXPR)
				.addToken(true, Evaluate.SUM_OF_SCORES)
				.addValue(false, "\""+ scopeIdent + "\"")
				.addValue(false, "\n");

			buildParams(evaluatorNode, scopeIdent);
			buf.addValue(false, "\n")
				.addValue(false, "\t")
				.addToken(false, Evaluate.END_EXPR)
				.addValue(false, "\n");
		}
		else
		{
			throw new RuntimeException("Evaluation node is of engine type '" + evaluatorType + 
										"' but should be '" + EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR.toString() + "'");
		}
	}

	/**
	 * Writes the alias, type and default of the first outcome variable, the evaluation parameters,
	 * the scored-items condition when the evaluator has objects conditions, and the find-vars call
	 * when an input variable name is set. SumOfScoresSpec reads its own scope and SCORE when find-vars is absent.
     * @param evaluator  The parent ContentNode containing the sum of scores evaluator expressions.
     * @param scope  The expression scope identifier.
	 */
	private void buildParams(ContentNode evaluator, String scope)
	{
		ContentNode[] variables = (ContentNode[]) evaluator.getAttribute(AttributeKey.OUTCOME_VARIABLES);
		ContentNode evaluationParameters = (ContentNode) evaluator.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
		String alias = (String)variables[0].getAttribute(AttributeKey.VARIABLE_ALIAS);
		Object type = variables[0].getAttribute(AttributeKey.VARIABLE_TYPE);
		String defaultValue = (String)variables[0].getAttribute(AttributeKey.VARIABLE_DEFAULT_VALUE);
		String varNameFilter = (String)evaluationParameters.getAttribute(AttributeKey.INPUT_VARNAME);

		buf.addEvaluatorParameter(alias, true, Evaluate.ALIAS)
			.addEvaluatorParameter(type, true, Evaluate.TYPE)
			.addEvaluatorParameter(defaultValue, true, Evaluate.DEFAULT_VAL);

		// Create the DSL string for the evaluation parameters
		DefaultDSLBuilder.buildEvaluationParams(buf, evaluationParameters);

		// The compiler puts the objects conditions on the evaluator node, beside its parameters.
		ContentNode[] objectsConditions = (ContentNode[]) evaluator.getAttribute(AttributeKey.OBJECTS_CONDITION);
		if (objectsConditions != null && objectsConditions.length > 0)
			new ConditionsBuilder().build(buf, objectsConditions);

		if(varNameFilter != null)
			DefaultDSLBuilder.buildFindVars(buf, scope, varNameFilter);
	}
}
