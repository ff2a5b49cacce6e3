package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluatorFactory;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.core.content.NodeType;

/**
 * Returns a string in the Evaluation parser DSL.
 * 
 */
public final class EvaluatorDSLBuilderService
{
	/** The line seperator character code */
	private final static String LINE_SEPERATOR = "\n";
	
	/**
	 * Private constructor
	 */
	private EvaluatorDSLBuilderService() {}
	
	/**
     * Translates the input content tree describing the evaluation engines for an assessment,
     *  section or reporting group to the Evaluator DSL.
     * 
     * @param branchNode  The ContentNode to build DSL from.
     * @return  String containing a sequence of evaluator expressions.
     * @throws IllegalArgumentException if the node is not of allowable input type.
     */
	public static String buildEvaluatorDSL(ContentNode branchNode)
		throws IllegalArgumentException
	{
		// Inappropriate node type sent to builder
		if (branchNode.getType() != NodeType.ASSESSMENT
				&& branchNode.getType() != NodeType.SECTION
				&& branchNode.getType() != NodeType.REPORTING_GROUP)
		{
			// Any other node type is rejected before anything is written, so callers never get
			// partial DSL.
			throw new IllegalArgumentException(
					String.format(
							"Node type %s is invalid. Must be of type ASSESSMENT, SECTION, or REPORTING_GROUP",
							branchNode.getType().toString()));
		}
		
		DSLBuilderBuffer buf = new DSLBuilderBuffer();
		// With no EVALUATOR attribute, no tokens are added at all and the result is whatever an
		// empty buffer yields.
		ContentNode[] evaluation = (ContentNode[]) branchNode.getAttribute(AttributeKey.EVALUATOR);
		// The node name is inserted between double quotes as it stands. Each engine builder
		// receives it as its scope.
		final String scope = branchNode.getName();
		
		if (evaluation != null)
		{
			buf.addToken(false, Evaluate.START_EXPR)
			    .addToken(true, Evaluate.EVALUATE)
				.addValue(false, "\""+scope+"\"")
				.addValue(false, LINE_SEPERATOR);
			
			// Expressions are written in the order of the evaluator array, one per element.
			for(ContentNode evaluator : evaluation)
			{
				EvaluationEngineType engineType = (EvaluationEngineType)
					evaluator.getAttribute(AttributeKey.EVALUATION_ENGINE);
				
				// The factory picks the builder from the engine type. Each builder throws if the
				// node's engine type is not its own.
				EvaluatorDSLBuilder builder = EvaluatorFactory.createDSLBuilder(engineType);
				builder.build(buf, evaluator, scope);
			}
			
			// Closes the outer expression opened above. It is written only when there were
			// evaluators.
			buf.addToken(false, Evaluate.END_EXPR);
		}
		
		return buf.getDSLString();
	}
}
