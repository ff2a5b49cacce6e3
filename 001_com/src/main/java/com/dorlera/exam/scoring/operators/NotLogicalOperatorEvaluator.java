/*
 * Returns true only when no operand reads as "true". With several operands it therefore acts as
 * NOR, and an empty list yields true.
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

final class NotLogicalOperatorEvaluator implements LogicalOperatorEvaluator {

    static String getOperatorText() {
        return "NOT";
    }

    @Override
    public boolean evaluate(final List<String> operands) {
        boolean result = true;
        for (final String operand : operands) {
            if (Boolean.valueOf(operand)) {
                result = false;
                break;
            }
        }
        return result;
    }
}
