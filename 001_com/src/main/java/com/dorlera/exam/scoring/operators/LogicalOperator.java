/*
 * Combines operand results, supplied as strings, with AND, OR or NOT, matched from the operator
 * text ignoring case. Any other text throws IllegalArgumentException. Callers add operands with
 * addOperand, then call evaluate, which hands the accumulated list to the chosen evaluator.
 * Operands are never cleared, so repeated evaluate calls see every operand added so far.
 */
package com.dorlera.exam.scoring.operators;

import java.util.ArrayList;
import java.util.List;

public final class LogicalOperator {

    private final LogicalOperatorEvaluator evaluator;

    private final List<String> operands = new ArrayList<>();

    private final Type type;

    public LogicalOperator(final String operator) {
        if (AndLogicalOperatorEvaluator.getOperatorText().equalsIgnoreCase(operator)) {
            this.evaluator = new AndLogicalOperatorEvaluator();
            this.type = Type.CONJUNCTION;
        } else if (OrLogicalOperatorEvaluator.getOperatorText().equalsIgnoreCase(operator)) {
            this.evaluator = new OrLogicalOperatorEvaluator();
            this.type = Type.DISJUNCTION;
        } else if (NotLogicalOperatorEvaluator.getOperatorText().equalsIgnoreCase(operator)) {
            this.evaluator = new NotLogicalOperatorEvaluator();
            this.type = Type.NEGATION;
        } else {
            throw new IllegalArgumentException("Unknown operator: " + operator);
        }
    }

    public void addOperand(final String operand) {
        operands.add(operand);
    }

    public boolean evaluate() {
        return evaluator.evaluate(operands);
    }

    /**
     * Mirrors the chosen evaluator: CONJUNCTION for AND, DISJUNCTION for OR, NEGATION for NOT.
     */
    public enum Type {
        NEGATION,
        CONJUNCTION,
        DISJUNCTION
    }

    public Type getType() {
        return type;
    }
}
