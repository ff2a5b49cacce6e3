/*
 * Identifies each Function type that FunctionFactory builds and getFunctionName reports.
 */
package com.dorlera.exam.geck.constraint.function;

public enum FunctionName {

    AVERAGE,SUM,COUNT,VARIANCE, TEST_INFORMATION,RAW_TEST_SCORE,RAW_SCORE_STANDARD_DEVIATION,
    TEST_RELIABILITY

}
