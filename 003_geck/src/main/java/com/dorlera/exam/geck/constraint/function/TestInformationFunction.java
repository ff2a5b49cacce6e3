package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.util.List;

public class TestInformationFunction implements Function {

    private BigDecimal theta;
    private String iRTAKey;
    private String iRTBKey;
    private String iRTCKey;

    /**
     * Sets key arguments to be inserted into the IRT 3PL formula.
     */
    public TestInformationFunction(BigDecimal theta, String iRTAKey, String iRTBKey, String iRTCKey) {
        this.theta = theta;
        this.iRTAKey = iRTAKey;
        this.iRTBKey = iRTBKey;
        this.iRTCKey = iRTCKey;
    }

    @Override
    public FunctionName getFunctionName() {
        return FunctionName.TEST_INFORMATION;
    }

    /**
     * Returns the test information value for the given parameters.
     *
     * @param items Must not be null.
     * @return The test information value for the given parameters.
     */
    @Override
    public BigDecimal apply(List<Item> items) {
        // Sums per-item information; an empty list gives ZERO. Every item is parsed twice, once
        // each in p and pPrime, so a null or non-numeric value under any of the three keys throws.
        BigDecimal sum = BigDecimal.ZERO;
        for (Item item : items) {
            sum = sum.add(itemInformation(item));
        }
        return sum;
    }

    /**
     * Returns the probability that an examinee of the indicated ability level will choose a correct
     * answer, reading the item's parameters and delegating to {@link Statistics#p}.
     *
     * @param item Must not be null.
     * @return The probability that an examinee of the indicated ability level theta will choose a
     *         correct answer for an item with the given parameters.
     */
    private BigDecimal p(Item item) {
        BigDecimal a = new BigDecimal(item.getMetadataValue(iRTAKey));
        BigDecimal b = new BigDecimal(item.getMetadataValue(iRTBKey));
        BigDecimal c = new BigDecimal(item.getMetadataValue(iRTCKey));
        return Statistics.p(a, b, c, theta);
    }

    /**
     * Returns the result of a function involved in test information and item information
     * calculations.
     *
     * @param item Must not be null.
     * @return the result of a function involved in test information and item information
     *         calculations.
     */
    private BigDecimal pPrime(Item item) {
        BigDecimal a = new BigDecimal(item.getMetadataValue(iRTAKey));
        BigDecimal b = new BigDecimal(item.getMetadataValue(iRTBKey));
        BigDecimal c = new BigDecimal(item.getMetadataValue(iRTCKey));
        // The exponent is evaluated in double and converted back, so this factor carries double
        // precision.
        BigDecimal part = new BigDecimal(StrictMath.exp(
                new BigDecimal(1.7).multiply(a).multiply(theta.subtract(b)).doubleValue())
        );
        // divide(x, 6) keeps the dividend's scale and rounds half-even; 6 is the legacy BigDecimal
        // rounding-mode code.
        return new BigDecimal(1.7).multiply(a)
                .multiply(BigDecimal.ONE.subtract(c))
                .multiply(part)
                .divide(
                        BigDecimal.ONE.add(part).pow(2), 6
                 );
    }

    /**
     * Returns the amount of information that an item provides.  Results of this function are
     * aggregated to form test information values.
     *
     * @param item Must not be null.
     * @return the amount of information that an item provides.
     */
    BigDecimal itemInformation(Item item) {
        // Item information is pPrime squared over p(1 - p); a p of exactly 0 or 1 makes the
        // divisor zero and throws ArithmeticException.
        return pPrime(item).pow(2).divide(Statistics.variance(p(item)), 6);
    }
}
