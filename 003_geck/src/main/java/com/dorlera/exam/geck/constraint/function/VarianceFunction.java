package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class VarianceFunction implements Function {

    private String key;

    /**
     * Constructs a VarianceFunction that operates on the values indicated by the given key.
     *
     * @param key Must not be empty or null.
     */
    public VarianceFunction(String key) {
        this.key = key;
    }

	@Override
    public FunctionName getFunctionName() {
        return FunctionName.VARIANCE;
    }

    /**
     * Returns the variance of the metadata values for a collection of Items.
     *
     * @param items Must not be null.
     * @return the variance of the metadata values for a collection of Items.
     */
    @Override
    public BigDecimal apply(List<Item> items) {
        AverageFunction averageFunction = new AverageFunction(key);
        // The mean is rounded half-even at scale 8 or more before deviations are taken.
        BigDecimal mean = averageFunction.apply(items);
        BigDecimal total = BigDecimal.ZERO;
        total = total.setScale(8);
        for (Item item : items) {
            total = total.add(squaredDeviation(new BigDecimal(item.getMetadataValue(key), new MathContext(8)), mean));
        }
        BigDecimal n = new BigDecimal(items.size(), new MathContext(8));
        // Divides by n - 1, keeping total's scale with half-even rounding. Example: 1, 2, 3 give
        // squared deviations 1, 0, 1, total 2 and variance 1. A single item makes n - 1 zero and
        // throws ArithmeticException.
        return total.divide(n.subtract(BigDecimal.ONE), 6);
    }

    /**
     * Aid for calculating variance.
     *
     * @param value Must not be null.
     * @param mean Must not be null.
     * @return Aid for calculating variance.
     */
    private static BigDecimal squaredDeviation(BigDecimal value, BigDecimal mean) {
        double d = StrictMath.pow(Math.abs(value.subtract(mean).doubleValue()), 2.0);
        return new BigDecimal(d);
    }

}
