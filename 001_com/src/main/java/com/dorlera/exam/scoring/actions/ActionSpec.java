package com.dorlera.exam.scoring.actions;

/**
 * An action as read from the scoring DSL: its name (set!, set-max!, +, -, * or /), the variable
 * name and the raw value, e.g. (+ SCORE 1).
 */
public class ActionSpec {

    private final String actionName;
    private final String actionVarName;
    private final String actionValue;

    public ActionSpec(final String actionName, final String actionVarName, final String actionValue) {
        this.actionName = actionName;
        this.actionVarName = actionVarName;
        this.actionValue = actionValue;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionVarName() {
        return actionVarName;
    }

    public String getActionValue() {
        return actionValue;
    }
}
