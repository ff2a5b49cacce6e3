/*
 * Holds the scoring state for one set of responses: response values keyed by identifier, response
 * conditions in the order they were added, and variables and their bounds keyed by variable name.
 * computeScore runs the actions of each met condition in order. It passes each action the variable
 * as currently bound and rebinds the result, so later actions see earlier results. Only after all
 * actions have run is each variable clamped by its bounds. The add, bind and set methods return
 * this so calls can be chained.
 */
package com.dorlera.exam.scoring;

import com.dorlera.exam.driver.control.evaluators.EvaluationPoint;
import com.dorlera.exam.scoring.actions.Action;
import com.dorlera.exam.scoring.dsl.ResponseConditionSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import vue.exam.driver.control.evaluators.Variable;

public class ScoringContextImpl implements ScoringContext {

	private EvaluationPoint evaluationPoint = EvaluationPoint.ALWAYS;
	private final Map<String, VariableBounds> nameToBounds = new HashMap<String, VariableBounds>();
	private final List<ResponseConditionSpec> responseConditionSpecs = new ArrayList<ResponseConditionSpec>();
	/**
	 * TreeMap keeps identifiers sorted; looking up a null identifier here throws
	 * NullPointerException.
	 */
	private final Map<String, List<String>> responseIdentsToResponseValues = new TreeMap<String, List<String>>(); // A
																												  // treemap
																												  // for
																												  // sorted
	private final Map<String, Variable> variables = new HashMap<String, Variable>();

	public ScoringContextImpl(final Map<String, List<String>> responseIdentsToResponseValues) {
		if (responseIdentsToResponseValues != null) {
			// Copies the entries, so later changes to the caller's map are not seen, though the
			// value lists themselves are shared.
			this.responseIdentsToResponseValues.putAll(responseIdentsToResponseValues);
		}
	}

	@Override
	public ScoringContext addResponseCondition(final ResponseConditionSpec responseConditionSpec) {
		responseConditionSpecs.add(responseConditionSpec);
		return this;
	}

	@Override
	public ScoringContext bindVariable(final Variable variable, final VariableBounds bounds) {
		// Binding a name again replaces both the variable and its bounds; bounds may be null,
		// meaning unbounded.
		nameToBounds.put(variable.getName(), bounds);
		variables.put(variable.getName(), variable);
		return this;
	}

	@Override
	public Collection<Variable> computeScore() {
		// Adjust the variables based on all the responses...
		for (final ResponseConditionSpec spec : responseConditionSpecs) {
			if (spec.isConditionMet()) {
				for (final Action action : spec.getActions()) {
					final Variable newVar = action.perform(getVariable(action.getVariableName()));
					// Looks up the existing bounds by name so that rebinding the action's result
					// does not drop them.
					bindVariable(newVar, nameToBounds.get(newVar.getName()));
				}
			}
		}

		// Bind the variables to the bounds...
		final List<Variable> boundVariables = new ArrayList<Variable>(variables.size());
		// The result follows HashMap iteration order, so callers must not rely on the order of the
		// variables.
		for (final Variable variable : variables.values()) {
			final VariableBounds bounds = nameToBounds.get(variable.getName());
			// Clamping happens only here, not between actions. With max 10, a value that rises to
			// 15 and then falls to 5 ends at 5.
			boundVariables.add(bounds == null ? variable : bounds.boundVariable(variable));
		}
		return boundVariables;
	}

	@Override
	public List<String> findResponseValue(final String respIdent) {
		if (!responseIdentsToResponseValues.isEmpty()) {
			// A non-empty map returns null for an unknown identifier, while an empty map yields a
			// fresh empty list.
			return responseIdentsToResponseValues.get(respIdent);
		}

		// REVIEWME: This is dangerous as does not indicate to caller the
		// proper type has not been obtained...
		// Not having responses is legal for scoring...A score just has to have
		// a value...
		return new ArrayList<String>();
	}

	@Override
	public EvaluationPoint getEvaluationPoint() {
		return evaluationPoint;
	}

	@Override
	public List<ResponseConditionSpec> getResponseConditions() {
		// A read-only view that still shows conditions added later.
		return Collections.unmodifiableList(responseConditionSpecs);
	}

	@Override
	public Variable getVariable(final String name) {
		return variables.get(name);
	}

	@Override
	public boolean isCorrect() {
		// If any expression correct so do they.
		for (final ResponseConditionSpec respCondSpec : responseConditionSpecs) {
			// Stops at the first correct condition.
			if (respCondSpec.isCorrect()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ScoringContext setEvaluationPoint(final EvaluationPoint evaluationPoint) {
		// Rejecting null keeps getEvaluationPoint from ever returning null; it starts as ALWAYS.
		if (evaluationPoint == null) {
			throw new IllegalArgumentException("Null: evaluationPoint");
		}

		// Replace the old evaluationPoint with the new
		this.evaluationPoint = evaluationPoint;
		return this;
	}
}
