package com.dorlera.exam.scoring.actions;

import vue.exam.driver.control.evaluators.Variable;

/**
 * set-max!: sets the variable's MAX sub-variable (the most it can score, which the sum-of-scores
 * evaluator adds up) to the action's value. The variable's own value is kept.
 */
public class SetMaxAction extends SingleVariableAction {

    private static final String MAX_VARIABLE_NAME = "MAX";

    public SetMaxAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    @Override
    protected Variable calculate(final Variable var) {
        final Variable result = var.copy(var.getName());
        result.addSubVariable(var.getType().makeVariable(MAX_VARIABLE_NAME, null, getValue()));
        return result;
    }
}
