package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;

/**
 * Builds an NDA evaluator expression for a content tree node.
 * 
 */
public class NdaDSLBuilder implements EvaluatorDSLBuilder
{
	/**
	 * Set on every build call so buildNdaParams can append to the same buffer.
	 */
	private DSLBuilderBuffer builderBuffer;
	
	/**
     * Creates a NDA evaluator expression and appends it to the builder buffer.
     * @param buffer  The output build buffer.
     * @param evaluatorNode  The tree content node to get evaluator properties for.
     * @param scopeIdent  The expression scope identifier.
     */
	@Override
	public void build(DSLBuilderBuffer buffer, ContentNode evaluatorNode, String scopeIdent) 
	{
		EvaluationEngineType evaluatorType = (EvaluationEngineType) evaluatorNode.getAttribute(AttributeKey.EVALUATION_ENGINE);
		
		// Any engine type other than NDA_GRADE_EVALUATOR, including null, goes to the exception
		// branch.
		if(evaluatorType != null &&
		   EvaluationEngineType.NDA_GRADE_EVALUATOR.equals(evaluatorType))
		{
			builderBuffer = buffer;
			
			// Writes the opening line: a tab, the open token, nda, the quoted scope, then a
			// newline.
			builderBuffer.addValue(false, "\t")
					.addToken(false, Evaluate.START_EXPR)
					.addToken(true, Evaluate.NDA)
					.addValue(false, "\""+scopeIdent+"\"")
					.addValue(false, "\n");
			
			buildNdaParams(evaluatorNode);
			
			// Closes the NDA expression at one tab of indent.
			builderBuffer.addValue(false, "\t")
				.addToken(false, Evaluate.END_EXPR)
				.addValue(false, "\n");
		}
		else
		{
			throw new RuntimeException("Evaluation node is of engine type '" + evaluatorType + 
                    					"' but should be '" + EvaluationEngineType.NDA_GRADE_EVALUATOR.toString() + "'");
		}
	}
	
	/**
	 * Adds the accepted and refused value parameters of the NDA evaluator.
     * @param evaluator  The parent ContentNode containing the NDA evaluator expressions.
	 */
	private void buildNdaParams(ContentNode evaluator)
	{
		// A missing EVALUATION_PARAMETERS node throws NullPointerException here.
		ContentNode evaluationParams = (ContentNode)evaluator.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
		String acceptedValue = (String)evaluationParams.getAttribute(AttributeKey.ACCEPTED_VALUE);
		String refusedValue = (String)evaluationParams.getAttribute(AttributeKey.REFUSED_VALUE);

		// The accepted value is always written before the refused value.
		builderBuffer.addEvaluatorParameter(acceptedValue, true, Evaluate.ACCEPTED_VALUE)
			.addEvaluatorParameter(refusedValue, true, Evaluate.REFUSED_VALUE);
	}
}
