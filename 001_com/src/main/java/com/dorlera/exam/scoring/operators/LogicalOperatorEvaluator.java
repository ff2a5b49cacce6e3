/*
 * Contract for combining a list of string-encoded booleans into one result.
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

interface LogicalOperatorEvaluator {

    boolean evaluate(List<String> operands);
}
