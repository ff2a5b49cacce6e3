/*
 * Disjunction over string operands: true as soon as one reads as "true", ignoring case; an empty
 * list yields false.
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

final class OrLogicalOperatorEvaluator implements LogicalOperatorEvaluator {

    @Override
    public boolean evaluate(final List<String> operands) {
        boolean result = false;
        for (final String operand : operands) {
            if (Boolean.valueOf(operand)) {
                result = true;
                break;
            }
        }
        return result;
    }

    static String getOperatorText() {
        return "OR";
    }
}
