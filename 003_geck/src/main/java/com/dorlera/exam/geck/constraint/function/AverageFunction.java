package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

final public class AverageFunction implements Function {

	private String key;

	/**
	 * Constructs an AverageFunction that operates on the values indicated by the given key.
	 *
	 * @param key Must not be empty or null.
	 */
	public AverageFunction(String key) {
		this.key = key;
	}

	@Override
	public FunctionName getFunctionName() {
		return FunctionName.AVERAGE;
	}

	/**
	 * Returns the result of this function's application to the given parameters.
	 *
	 * <pre><strong>Preconditions :</strong>
	 *     None.</pre>
	 *
	 * <pre><strong>Postconditions:</strong>
	 *     <ul>
	 *       <li>{@code items} is unchanged.</li>
	 *       <li>This function was applied.</li>
	 *     </ul></pre>
	 *
	 * <pre><strong>Throws :</strong>
	 *     NullPointerException if any argument is {@code null}.</pre>
	 *
	 * @param items An empty List results in an ArithmeticException.
	 *
	 * @return The result of this average function.
	 */
	@Override
	public BigDecimal apply(List<Item> items) {
		// Values are summed as SumFunction does, each rounded to 8 significant digits.
		SumFunction sumFunction = new SumFunction(key);
		BigDecimal total = sumFunction.apply(items);
		// The result keeps the sum's scale of at least 8, rounding half-even. Example: 1, 2, 2 sum
		// to 5.00000000 and average 1.66666667.
		return total.divide(
				new BigDecimal(items.size(), new MathContext(8)),
				RoundingMode.HALF_EVEN
		);
	}

}
