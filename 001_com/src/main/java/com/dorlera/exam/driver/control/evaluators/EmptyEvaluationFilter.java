/*
 * A filter that passes every item through by returning the list it is given.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.List;

/**
 * implements {@link EvaluationFilter}.
 * 
 */
public class EmptyEvaluationFilter implements EvaluationFilter {

    @Override
    public List<EvaluationItem> filter(List<EvaluationItem> variables) {
        return variables;
    }
}
