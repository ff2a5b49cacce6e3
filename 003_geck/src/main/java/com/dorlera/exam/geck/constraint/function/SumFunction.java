package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class SumFunction implements Function {

    private String key;

    /**
     * Constructs a SumFunction that operates on the values indicated by the given key.
     *
     * @param key Must not be empty or null.
     */
    public SumFunction(String key) {
        this.key = key;
    }

	@Override
    public FunctionName getFunctionName() {
        return FunctionName.SUM;
    }

    /**
     * Returns the sum of the metadata values for a collection of Items.
     *
     * @param items Must not be null.
     * @return the sum of the metadata values for a collection of Items.
     */
    @Override
    public BigDecimal apply(List<Item> items) {
        BigDecimal total = BigDecimal.ZERO;
        // Starting at scale 8 keeps the result's scale at least 8; an empty list returns zero at
        // that scale.
        total = total.setScale(8);
        for (Item item : items) {
            // Each value is rounded to 8 significant digits, so 123456789 is added as
            // 1.2345679E+8.
            BigDecimal val = new BigDecimal(item.getMetadataValue(key), new MathContext(8));
            total = total.add(val);
        }
        return total;
    }

	/**
	 * Returns the "sum" of the metadata values for a collection of Items.
	 *
	 * @param items Must not be null.
	 * @return the sum of the metadata values for a collection of Items.
	 */
	public double applyApprox(List<Item> items) {
		double total = 0.0;
		for (Item item : items) {
			// Unlike apply, values are not rounded; an empty list gives 0.0.
			double val = Double.parseDouble(item.getMetadataValue(key));
			total += val;
		}
		return total;
	}

}
