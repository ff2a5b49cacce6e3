/*
 * Declares how evaluator specs are run and their outcome variables returned, either all at once,
 * per scope, or for one dotted name. It also covers storing evaluation items by scope identifier
 * and reading them back through a filter.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.List;

import vue.exam.driver.control.evaluators.Variable;

public interface EvaluationContext {

    /**
     * Add a new {@link EvaluatorSpec}.
     * 
     * @param evaluatorSpec
     *            The spec to use
     */
    void addEvaluatorSpec(final EvaluatorSpec evaluatorSpec);

    Variable evaluate(String scopeIdent, String varToFind);

	List<Variable> evaluate();

	List<Variable> evaluateScope(String scopeIdent);

	List<Variable> getScopedVariables(String scopeIdent, String vname,
			EvaluationFilter filter);

	public void setScopedItems(String scopeIdent, 
			List<EvaluationItem> evaluationItem);

	public void addScopedItem(String scopeIdent, 
			EvaluationItem scopedItem);

	
}
