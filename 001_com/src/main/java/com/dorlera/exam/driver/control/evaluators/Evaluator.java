package com.dorlera.exam.driver.control.evaluators;

import java.util.List;

import vue.exam.driver.control.evaluators.Variable;

/**
 * An evaluation engine: computes the outcome variables of one spec within a context.
 */
public interface Evaluator {

    /**
     * @return The outcome variables under the engine's own names; the context applies aliases.
     */
    List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec);
}
