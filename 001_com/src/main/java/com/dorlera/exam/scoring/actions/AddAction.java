package com.dorlera.exam.scoring.actions;

import java.math.BigDecimal;

/**
 * +: adds the action's value to the variable's value.
 */
public class AddAction extends ArithmeticAction {

    public AddAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    @Override
    protected BigDecimal combine(final BigDecimal current, final BigDecimal operand) {
        return current.add(operand);
    }
}
