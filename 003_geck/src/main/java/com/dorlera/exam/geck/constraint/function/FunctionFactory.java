/*
 * Builds a Function for a FunctionName by casting positional constructor arguments to the types
 * each implementation expects. Callers must pass arguments in constructor order; a wrong type
 * raises ClassCastException, and too few raise ArrayIndexOutOfBoundsException.
 */
package com.dorlera.exam.geck.constraint.function;

import java.math.BigDecimal;

public class FunctionFactory {

    private FunctionFactory(){

    }

    /**
     * A null functionName throws NullPointerException at the switch.
     */
    public static Function makeFunction(FunctionName functionName, Object... constructorArgs) {
        switch (functionName) {
            case SUM:
                return new SumFunction((String)constructorArgs[0]);
            case AVERAGE:
                return new AverageFunction((String)constructorArgs[0]);
            case VARIANCE:
                return new VarianceFunction((String)constructorArgs[0]);
            case COUNT:
                // COUNT takes the key, then the value to match; the other two-string cases take
                // the p-value key, then the point-biserial key.
                return new CountFunction((String)constructorArgs[0], (String)constructorArgs[1]);
            case RAW_SCORE_STANDARD_DEVIATION:
                return new RawScoreStandardDeviationFunction(
                        (String)constructorArgs[0], (String)constructorArgs[1]
                );
            case RAW_TEST_SCORE:
                // The IRT functions take theta first, then the a, b and c keys.
                return new RawTestScoreFunction(
                        (BigDecimal)constructorArgs[0], (String)constructorArgs[1],
                        (String)constructorArgs[2], (String)constructorArgs[3]
                );
            case TEST_INFORMATION:
                return new TestInformationFunction(
                        (BigDecimal)constructorArgs[0], (String)constructorArgs[1],
                        (String)constructorArgs[2], (String)constructorArgs[3]
                );
            case TEST_RELIABILITY:
                return new TestReliabilityFunction(
                        (String)constructorArgs[0], (String)constructorArgs[1]
                );
            // Reached only by a FunctionName constant with no case above.
            default:
                throw new IllegalArgumentException(
                        String.format("This method does not return %s functions.", functionName.name())
                );
        }
    }
}
