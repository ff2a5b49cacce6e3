package com.dorlera.exam.scoring.actions;

import vue.exam.driver.control.evaluators.Variable;

/**
 * set!: the variable takes the action's value, keeping its type.
 */
public class SetAction extends SingleVariableAction {

    public SetAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    @Override
    protected Variable calculate(final Variable var) {
        return var.getType().makeVariable(var.getName(), var.getTitle(), getValue());
    }
}
