/*
 * Narrows a list of evaluation items to those the implementation accepts.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.List;

public interface EvaluationFilter {

	public List<EvaluationItem> filter(List<EvaluationItem> items);

}
