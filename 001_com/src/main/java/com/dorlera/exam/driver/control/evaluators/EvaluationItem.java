package com.dorlera.exam.driver.control.evaluators;

import java.util.ArrayList;
import java.util.List;

import vue.exam.driver.control.evaluators.Variable;

/**
 * A scored or unscored item within a scope, with the variables it reports (e.g. SCORE).
 */
public class EvaluationItem {

    private final boolean scored;
    private final List<Variable> variables;

    /**
     * The variables are copied into a list of the item's own, which stays mutable.
     */
    public EvaluationItem(final boolean scored, final List<Variable> variables) {
        this.scored = scored;
        this.variables = new ArrayList<Variable>(variables);
    }

    public boolean isScored() {
        return scored;
    }

    public List<Variable> getVariables() {
        return variables;
    }
}
