package com.dorlera.exam.scoring.actions;

import java.math.BigDecimal;

import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * An action that combines the variable's value with the action's value in BigDecimal arithmetic.
 * An integer variable stays an integer while the result has no fraction; otherwise the result is
 * a decimal variable.
 */
abstract class ArithmeticAction extends SingleVariableAction {

    ArithmeticAction(final ActionSpec actionSpec) {
        super(actionSpec);
    }

    protected abstract BigDecimal combine(BigDecimal current, BigDecimal operand);

    @Override
    protected Variable calculate(final Variable var) {
        final BigDecimal result = combine(new BigDecimal(var.valueAsString()), new BigDecimal(getValue().trim()));
        if (var.getType() == VariableType.INTEGER && result.stripTrailingZeros().scale() <= 0) {
            return new IntegerVariable(var.getName(), result.intValueExact());
        }
        return new DoubleVariable(var.getName(), result.toPlainString());
    }
}
