package com.dorlera.exam.driver.control.evaluators;

/**
 * Wraps any failure of an evaluation.
 */
public class EvaluationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EvaluationException(final Throwable cause) {
        super(cause);
    }
}
