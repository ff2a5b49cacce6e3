package com.dorlera.exam.scoring.dsl;

import com.dorlera.exam.scoring.actions.Action;
import com.dorlera.exam.scoring.actions.AddAction;
import com.dorlera.exam.scoring.actions.SetAction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One response condition of a rule set: its title, the value of its predicate once evaluated, and
 * the actions to run when the predicate holds.
 */
public class ResponseConditionSpec {

    private static final String CORRECT_TITLE = "correct";

    private final String title;
    private final List<Action> actions = new ArrayList<Action>();
    private Boolean predicateValue;

    /**
     * @param title The condition's title, unquoted; may be null.
     */
    public ResponseConditionSpec(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addAction(final Action action) {
        actions.add(action);
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setPredicateValue(final Boolean predicateValue) {
        this.predicateValue = predicateValue;
    }

    /**
     * @return true once the predicate has been evaluated to true.
     */
    public boolean isConditionMet() {
        return Boolean.TRUE.equals(predicateValue);
    }

    /**
     * A condition stands for a correct response when its title is "Correct" (any case) or, when it
     * has no title, when one of its actions sets or adds a positive number.
     */
    public boolean isCorrectCondition() {
        if (title != null) {
            return CORRECT_TITLE.equalsIgnoreCase(title.trim());
        }
        for (final Action action : actions) {
            if ((action instanceof SetAction || action instanceof AddAction) && isPositive(action.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPositive(final String value) {
        try {
            return value != null && new BigDecimal(value.trim()).signum() > 0;
        } catch (final NumberFormatException notNumeric) {
            return false;
        }
    }

    /**
     * @return true when this is a correct condition and it is met.
     */
    public boolean isCorrect() {
        return isCorrectCondition() && isConditionMet();
    }
}
