package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;

/**
 * Builds a scaled score evaluator expression for a content tree node.
 * 
 */
public final class ScaledScoreDSLBuilder implements EvaluatorDSLBuilder
{
	/**
	 * Set on every build call so buildParams appends to the same buffer as build.
	 */
	private DSLBuilderBuffer buf;
	
	/**
     * Creates a scaled score evaluator expression and appends it to the builder buffer.
     * @param buffer  The output build buffer.
     * @param evaluatorNode  The tree content node to get evaluator properties for.
     * @param scopeIdent  The expression scope identifier.
     */
	@Override
	public void build(DSLBuilderBuffer buffer, ContentNode evaluatorNode, String scopeIdent)
	{
		EvaluationEngineType evaluatorType = (EvaluationEngineType) evaluatorNode.getAttribute(AttributeKey.EVALUATION_ENGINE);
	
		// Any engine type other than VARIABLE_SCALING_EVALUATOR, including null, goes to the
		// exception branch.
		if ( evaluatorType != null &&
		     EvaluationEngineType.VARIABLE_SCALING_EVALUATOR.equals(evaluatorType) )
		{
			buf = buffer;
			
			// Writes the opening line: a tab, the open token, scaled-score, the quoted scope, then a
			// newline.
			buf.addValue(false, "\t")
				.addToken(false, Evaluate.START_EXPR)
				.addToken(true, Evaluate.SCALED_SCORE)
				.addValue(false, "\""+ scopeIdent + "\"")
				.addValue(false, "\n");
		
			buildParams(evaluatorNode, scopeIdent);
			// Adds an extra newline before the indented close token.
			buf.addValue(false, "\n")
				.addValue(false, "\t")
				.addToken(false, Evaluate.END_EXPR)
				.addValue(false, "\n");
		}
		else
		{
			throw new RuntimeException("Evaluation node is of engine type '" + evaluatorType + 
										"' but should be '" + EvaluationEngineType.VARIABLE_SCALING_EVALUATOR.toString() + "'");
		}
	}
	
	/**
	 * Processes the content entries and creates the DSL expression entries containing the correct
	 * variables and evaluation parameters necessary for the scaled score evaluator.
     * @param evaluator  The parent ContentNode containing the scaled score evaluator expressions.
     * @param scope  The expression scope identifier.
	 */
	private void buildParams(ContentNode evaluator, String scope)
	{
		ContentNode[] variables = (ContentNode[]) evaluator.getAttribute(AttributeKey.OUTCOME_VARIABLES);
		ContentNode evaluationParameters = (ContentNode) evaluator.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
		// Only the first outcome variable supplies the alias and title. An empty array throws
		// ArrayIndexOutOfBoundsException.
		String alias = (String)variables[0].getAttribute(AttributeKey.VARIABLE_ALIAS);
		String title = (String)variables[0].getAttribute(AttributeKey.TITLE);
	
		// Read early but used only at the end, so the find-vars call follows the alias, title and
		// evaluation parameters.
		String varNameFilter = (String)evaluationParameters.getAttribute(AttributeKey.INPUT_VARNAME);
		
		buf.addEvaluatorParameter(alias, true, Evaluate.ALIAS)
			.addEvaluatorParameter(title, true, Evaluate.TITLE);
		
		// Create the DSL string for the evaluation parameters
		DefaultDSLBuilder.buildEvaluationParams(buf, evaluationParameters);
		
		if(varNameFilter != null)
			DefaultDSLBuilder.buildFindVars(buf, scope, varNameFilter);
	}
}
