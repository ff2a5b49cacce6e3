package com.dorlera.exam.scoring.actions;

import vue.exam.driver.control.evaluators.Variable;

/**
 * A scoring action of a response condition, applied to one variable when the condition is met.
 */
public interface Action {

    /**
     * @return The name of the variable the action changes.
     */
    String getVariableName();

    /**
     * @return The action's operand, unquoted.
     */
    String getValue();

    /**
     * @return A new variable holding the result; the argument is left unchanged.
     */
    Variable perform(Variable variable);
}
