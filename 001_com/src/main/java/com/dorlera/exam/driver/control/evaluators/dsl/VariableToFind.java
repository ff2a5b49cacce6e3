package com.dorlera.exam.driver.control.evaluators.dsl;

/**
 * The variable an evaluator reads: a name (or alias) within a scope. Either part may be null.
 */
public class VariableToFind {

    private final String scopeIdent;
    private final String variableName;

    public VariableToFind(final String scopeIdent, final String variableName) {
        this.scopeIdent = scopeIdent;
        this.variableName = variableName;
    }

    public String getScopeIdent() {
        return scopeIdent;
    }

    public String getVariableName() {
        return variableName;
    }

    /**
     * @return scope.name, e.g. S1.SCORE
     */
    @Override
    public String toString() {
        return scopeIdent + "." + variableName;
    }
}
