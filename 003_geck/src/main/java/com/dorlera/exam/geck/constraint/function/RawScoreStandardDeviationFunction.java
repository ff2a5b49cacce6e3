package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.util.List;

final public class RawScoreStandardDeviationFunction implements Function {

    private String pValueKey;
    private String pointBiserialValueKey;

    public RawScoreStandardDeviationFunction(String pValueKey, String pointBiserialValueKey) {
        this.pValueKey = pValueKey;
        this.pointBiserialValueKey = pointBiserialValueKey;
    }

    @Override
    public FunctionName getFunctionName() {
        return FunctionName.RAW_SCORE_STANDARD_DEVIATION;
    }

    /**
     * Returns the expected standard deviation for a collection of Items.
     *
     * @param items Must not be null.
     * @return the expected standard deviation for a collection of Items.
     */
	@Override
    public BigDecimal apply(List<Item> items) {
        // Both arrays are filled in one pass so index i refers to the same item; a null or
        // non-numeric value throws while parsing.
        BigDecimal[] pValues = new BigDecimal[items.size()];
        BigDecimal[] pointBiserialValues = new BigDecimal[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            pValues[i] = new BigDecimal(item.getMetadataValue(pValueKey));
            pointBiserialValues[i] = new BigDecimal(item.getMetadataValue(pointBiserialValueKey));
        }
        return expectedStandardDeviationOfRawScore(pValues, pointBiserialValues);
    }



    /**
     * Returns the expected standard deviation for a raw score for a collection of Items.
     *
     * @param pValues Must not be null.
     * @return the expected standard deviation for a raw score for a collection of Items.
     */
    private static BigDecimal expectedStandardDeviationOfRawScore(
            BigDecimal[] pValues, BigDecimal[] pointBiserialValues
    ) {
        // Sums each item's point-biserial value times sqrt(p(1 - p)); an empty list gives ZERO.
        // Example: p 0.5 and point-biserial 0.4 give 0.4 × 0.5 = 0.2 per item.
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < pValues.length; i++) {
            BigDecimal val = expectedStandardDeviationOfRawScoreHelper(
                    pValues[i], pointBiserialValues[i]
                 );
            total = total.add(val);
        }
        return total;
    }

    /**
     * Aid for calculating the expected standard deviation for a raw score for a collection of
     * Items.
     *
     * @param pValue Must not be null.
     * @return Aid for calculating the expected standard deviation for a raw score for a collection
     *         of Items.
     */
    private static BigDecimal expectedStandardDeviationOfRawScoreHelper(
            BigDecimal pValue, BigDecimal pointBiserialValue
    ) {
        // The square root is taken in double; a p value outside 0 to 1 makes the variance
        // negative, sqrt returns NaN and new BigDecimal(NaN) throws NumberFormatException.
        return pointBiserialValue
                .multiply(new BigDecimal(Math.sqrt(Statistics.variance(pValue).doubleValue())));
    }
}
