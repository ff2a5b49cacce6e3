package com.dorlera.exam.scoring.actions;

import java.math.BigDecimal;

/**
 * *: multiplies the variable's value by the action's value.
 */
public class MulitplyAction extends ArithmeticAction {

    public MulitplyAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    @Override
    protected BigDecimal combine(final BigDecimal current, final BigDecimal operand) {
        return current.multiply(operand);
    }
}
