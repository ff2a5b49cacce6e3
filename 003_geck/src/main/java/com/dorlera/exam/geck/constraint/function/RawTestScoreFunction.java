/*
 * Sums, over all items, the probability of a correct answer at a fixed ability theta, reading each
 * item's a, b and c parameters from metadata and passing them to Statistics.p.
 */
package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.util.List;

final public class RawTestScoreFunction implements Function {

    private BigDecimal theta;
    private String iRTAKey;
    private String iRTBKey;
    private String iRTCKey;

    public RawTestScoreFunction(
            BigDecimal theta, String iRTAKey, String iRTBKey, String iRTCKey
    ) {
        this.theta = theta;
        this.iRTAKey = iRTAKey;
        this.iRTBKey = iRTBKey;
        this.iRTCKey = iRTCKey;
    }

	@Override
    public FunctionName getFunctionName() {
        return FunctionName.RAW_TEST_SCORE;
    }

    @Override
    public BigDecimal apply(List<Item> items) {
        // An empty list yields zero.
        BigDecimal sum = BigDecimal.ZERO;
        for (Item item : items) {
            // Each parameter is parsed with new BigDecimal, so a nonnumeric metadata value throws
            // NumberFormatException.
            BigDecimal a = new BigDecimal(item.getMetadataValue(iRTAKey));
            BigDecimal b = new BigDecimal(item.getMetadataValue(iRTBKey));
            BigDecimal c = new BigDecimal(item.getMetadataValue(iRTCKey));
            sum = sum.add(Statistics.p(a, b, c, theta));
        }
        return sum;
    }
}
