package com.dorlera.exam.geck.constraint.function;

import java.math.BigDecimal;

/**
 * Provides static utility methods useful for statistical measurements.
 */
class Statistics {

    private Statistics(){

    }

    /**
     * Returns the variance for an indicator variable.
     *
     * @param indicatorVariable Must not be null.
     * @return the variance for an indicator variable.
     */
    static BigDecimal variance(BigDecimal indicatorVariable) {
        // p(1 - p); example 0.3 gives 0.21. Values outside 0 to 1 give a negative result.
        return indicatorVariable.multiply(BigDecimal.ONE.subtract(indicatorVariable));
    }

    /**
     * Returns the probability that an examinee of the indicated ability level will choose a correct
     * answer.
     *
     * @param a Must not be null.
     * @param b Must not be null.
     * @param c Must not be null.
     * @param theta The indicated ability level.
     * @return The probability that an examinee of the indicated ability level theta will choose a
     *         correct answer for an item with the given parameters.
     */
    static BigDecimal p(BigDecimal a, BigDecimal b, BigDecimal c, BigDecimal theta) {
        // c + (1 - c) / (1 + pHelper). Example: theta equal to b makes pHelper 1, so c 0.2 gives
        // 0.6. The reciprocal is computed in double.
        return c
                .add(
                    BigDecimal.ONE.subtract(c)
                            .multiply(
                                    new BigDecimal(StrictMath.pow(
                                            BigDecimal.ONE.add(pHelper(a, b, theta))
                                                    .doubleValue(),
                                            -1.0)))
            );
    }

    /**
     * Performs part of the probability calculation.
     * @return The pHelper as a BigDecimal.
     */
    static BigDecimal pHelper(BigDecimal a, BigDecimal b, BigDecimal theta) {
        // The result is exp of the product, converted through double.
        return new BigDecimal(StrictMath.exp(
                new BigDecimal(-1.7).multiply(a).multiply(theta.subtract(b)).doubleValue())
        );
    }
}
