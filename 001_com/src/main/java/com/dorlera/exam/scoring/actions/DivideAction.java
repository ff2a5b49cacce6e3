package com.dorlera.exam.scoring.actions;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * /: divides the variable's value by the action's value, to 34 significant digits (DECIMAL128).
 */
public class DivideAction extends ArithmeticAction {

    public DivideAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    @Override
    protected BigDecimal combine(final BigDecimal current, final BigDecimal operand) {
        return current.divide(operand, MathContext.DECIMAL128);
    }
}
