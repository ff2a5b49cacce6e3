package com.dorlera.exam.scoring;

import com.dorlera.exam.driver.control.evaluators.EvaluationPoint;
import com.dorlera.exam.scoring.dsl.ResponseConditionSpec;

import java.util.Collection;
import java.util.List;

import vue.exam.driver.control.evaluators.Variable;

/**
 * Holds the responses, response conditions and variables for one scoring pass. Mutators return the
 * same context so calls can be chained. Bounds are applied when the score is computed, so
 * variables read through getVariable may still hold unbounded values.
 */
public interface ScoringContext {

	/**
	 * Bind interactions (and modules, etc) responses to the context.
	 * Returns this context.
	 */
	ScoringContext addResponseCondition(ResponseConditionSpec responseConditionSpec);

	/**
	 * Binds the var to a VariableBounds object
	 * @param var
	 * @param bounds
	 * @return ScoringContext
	 */
	ScoringContext bindVariable(Variable var, VariableBounds bounds);

	/**
	 * Compute the score. NOTE: All rules will fire if two or more rules affect
	 * the same variable then they will more than likely overwrite one another.
	 * Returns bound variables.
	 */
	Collection<Variable> computeScore();

	/**
	 * Returns the response values for the given response identifier.
	 */
	List<String> findResponseValue(String respIdent);

	/**
	 * @return The EvaluationPoint of this scoring context.
	 */
	EvaluationPoint getEvaluationPoint();

	/**
	 * Return the list of response conditions.
	 * NOTE: This is a *read only* List and can not be changed.
	 */
	List<ResponseConditionSpec> getResponseConditions();

	/**
	 * Returns the Variable with the specified name.
	 * Returns null if no such Variable exists.
	 * @param varName
	 * @return Variable
	 */
	Variable getVariable(String varName);

	/**
	 * Returns true if any response condition is correct.
	 */
	boolean isCorrect();

	/**
	 * Set the EvaluationPoint, indicating when scoring should be invoked.
	 * Return this.
	 */
	ScoringContext setEvaluationPoint(EvaluationPoint evaluationPoint);
}
