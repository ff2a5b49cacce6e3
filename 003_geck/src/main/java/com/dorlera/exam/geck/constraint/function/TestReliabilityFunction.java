/*
 * Computes a reliability coefficient from item p-values: k/(k-1) times one minus the summed p(1-p)
 * variances over the squared raw-score standard deviation from RawScoreStandardDeviationFunction.
 */
package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.util.List;

public class TestReliabilityFunction implements Function {

    private String pValueKey;
    private String pointBiserialValueKey;

    public TestReliabilityFunction(String pValueKey, String pointBiserialValueKey) {
        this.pValueKey = pValueKey;
        this.pointBiserialValueKey = pointBiserialValueKey;
    }

    @Override
    public FunctionName getFunctionName() {
        return FunctionName.TEST_RELIABILITY;
    }

    /**
     * Returns the reliability for a collection of Items.
     *
     * @param items Must not be null.
     * @return the reliability for a collection of Items.
     */
	@Override
    public BigDecimal apply(List<Item> items) {
        BigDecimal[] pValues = new BigDecimal[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            pValues[i] = new BigDecimal(item.getMetadataValue(pValueKey));
        }
        RawScoreStandardDeviationFunction rawScoreStandardDeviationFunction =
                new RawScoreStandardDeviationFunction(pValueKey, pointBiserialValueKey);
        BigDecimal s = rawScoreStandardDeviationFunction.apply(items);
        // k is the item count; with one item, k-1 is zero and the division throws
        // ArithmeticException.
        BigDecimal k = new BigDecimal((double) pValues.length);
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal pValue : pValues) {
            sum = sum.add(Statistics.variance(pValue));
        }
        // The int 6 is the legacy half-even rounding constant, and both quotients keep the scale
        // of sum; for two items with p 0.5, sum is 0.50 and k/(k-1) is 2.00.
        return k.divide(k.subtract(BigDecimal.ONE), sum.scale(), 6)
                .multiply(BigDecimal.ONE.subtract(sum.divide(s.pow(2), 6)));
    }
}
