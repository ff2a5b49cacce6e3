package com.dorlera.exam.driver.control.evaluators;

import java.util.List;

import vue.exam.driver.control.evaluators.Variable;

/**
 * Computes a value from a part.
 */
public interface Computer {

    /**
     * Computes the value from the input parts.
     *
     * @param scopedVariables The scoped input parts -- may be empty or null.
     * @return The computed value
     */
    Variable compute(List<Variable> scopedVariables);

    /**
     * Returns the variable name of the storage variable.
     * @return the variable name.
     */
    String getVariableName();
}
