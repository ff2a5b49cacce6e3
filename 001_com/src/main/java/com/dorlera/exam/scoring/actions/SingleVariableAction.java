package com.dorlera.exam.scoring.actions;

import com.dorlera.exam.scoring.dsl.DSLFormatter;
import com.dorlera.util.Validator;

import vue.exam.driver.control.evaluators.Variable;

public abstract class SingleVariableAction implements Action {

	private final ActionSpec actionSpec;

	protected SingleVariableAction(final ActionSpec actionSpec) {
		this.actionSpec = actionSpec;
	}

	@Override
	public String getVariableName() {
		return actionSpec.getActionVarName();
	}

	@Override
	public String getValue() {
		// The value is returned after DSLFormatter.unquote, not in its raw DSL form.
		return DSLFormatter.unquote(actionSpec.getActionValue());
	}

	/**
	 * Calculates the new Variable value.
	 * NOTE: This method returns a *new* Variable to be used as an accumulator of scores and not the original modified.
	 */
	protected abstract Variable calculate(Variable var);

	/**
	 * @param variable
	 * @return Variable - the newly calculated Variable, never null.
	 */
	@Override
	public Variable perform(final Variable variable) {
		// Calculate the new value...
		final Variable newVariable = calculate(variable);

		// Sanity check...
		Validator.notNull("newVariable", newVariable);

		// Some of the subclasses (AddAction; SubtractAction; etc) do not
		// preserve the Variable's respIdent
		newVariable.setRespIdent(variable.getRespIdent());
		// The respIdent and title are copied from the input onto the new variable. So the input
		// must be non-null here, because getRespIdent is called on it unconditionally.
		newVariable.setTitle(variable.getTitle());
		
		// Maintain the sub variables...
		newVariable.addAllSubVariables(variable.getSubVariables());
		// Sub variables of the input are added to the result, so they carry over from step to
		// step.
		return newVariable;
	}
}
