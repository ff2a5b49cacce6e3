package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;

/**
 * Builds a pass/fail evaluator expression for a content tree node.
 * 
 */
public class PassFailDSLBuilder implements EvaluatorDSLBuilder 
{
	/**
	 * Package-private, unlike the other builders, and reassigned on every build call.
	 */
	DSLBuilderBuffer builderBuffer;
	
	/**
     * Creates a pass/fail evaluator expression and appends it to the builder buffer.
     * @param buffer  The output build buffer.
     * @param evaluatorNode  The tree content node to get evaluator properties for.
     * @param scopeIdent  The expression scope identifier.
     */
	@Override
	public void build(DSLBuilderBuffer buffer, ContentNode evaluatorNode, String scopeIdent)
	{
		EvaluationEngineType evaluatorType = (EvaluationEngineType) evaluatorNode.getAttribute(AttributeKey.EVALUATION_ENGINE);
	
		// Any engine type other than PASS_FAIL_EVALUATOR, including null, goes to the exception
		// branch.
		if ( evaluatorType != null &&
		     EvaluationEngineType.PASS_FAIL_EVALUATOR.equals(evaluatorType) )
		{
			builderBuffer = buffer;
	
			// Writes the opening line: a tab, the open token, pass-fail, the quoted scope, then a
			// newline.
			builderBuffer.addValue(false, "\t")
					.addToken(false, Evaluate.START_EXPR)
					.addToken(true, Evaluate.PASS_FAIL)
					.addValue(false, "\""+scopeIdent+"\"")
					.addValue(false, "\n");
	
			buildPassFailParams(evaluatorNode, scopeIdent);
	
			// Adds an extra newline before the indented close token.
			builderBuffer.addValue(false, "\n")
				.addValue(false, "\t")
				.addToken(false, Evaluate.END_EXPR)
				.addValue(false, "\n");
		}
		else
		{
			throw new RuntimeException("Evaluation node is of engine type '" + evaluatorType + 
										"' but should be '" + EvaluationEngineType.PASS_FAIL_EVALUATOR.toString() + "'");
		}
	}
	
	/**
	 * Processes the content entries and creates the DSL expression entries containing the correct
	 * variables and evaluation parameters necessary for the pass fail evaluator.
     * @param evaluator  The parent ContentNode containing the pass/fail evaluator expressions.
     * @param scope  The expression scope identifier.
	 */
	private void buildPassFailParams(ContentNode evaluator, String scope)
	{
		// Unlike the mapped builder, which reads only the first outcome variable, all outcome
		// variables are passed on.
		ContentNode[] variables = (ContentNode[]) evaluator.getAttribute(AttributeKey.OUTCOME_VARIABLES);
		ContentNode evaluationParams = (ContentNode) evaluator.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
		
		// Create the pass/fail variable parameters
		DefaultDSLBuilder.buildVariablesFromList(builderBuffer, variables);
		
		// Create the DSL string for the evaluation parameters
		DefaultDSLBuilder.buildEvaluationParams(builderBuffer, evaluationParams);
		
		// Build the find vars function for input variable name filter
        String varNameFilter = (String)evaluationParams.getAttribute(AttributeKey.INPUT_VARNAME);
        // The find-vars call is added only after the evaluation parameters, and only when a filter
        // is set.
        if(varNameFilter != null)
        	DefaultDSLBuilder.buildFindVars(builderBuffer, scope, varNameFilter);
	}
}
