/*
 * Evaluates a conjunction of operands given as strings; getOperatorText supplies the keyword that
 * LogicalOperator matches.
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

final class AndLogicalOperatorEvaluator implements LogicalOperatorEvaluator {

    @Override
    public boolean evaluate(final List<String> operands) {
        boolean result = true;
        for (final String operand : operands) {
            // Boolean.valueOf counts only "true", in any case, as true, so null or other text is
            // false; an empty list yields true.
            if (!Boolean.valueOf(operand)) {
                result = false;
                break;
            }
        }
        return result;
    }

    static String getOperatorText() {
        return "AND";
    }
}
