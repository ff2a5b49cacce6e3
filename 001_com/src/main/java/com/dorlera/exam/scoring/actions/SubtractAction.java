package com.dorlera.exam.scoring.actions;

import java.math.BigDecimal;

/**
 * -: subtracts the action's value from the variable's value.
 */
public class SubtractAction extends ArithmeticAction {

    public SubtractAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    @Override
    protected BigDecimal combine(final BigDecimal current, final BigDecimal operand) {
        return current.subtract(operand);
    }
}
