package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.util.List;

final public class CountFunction implements Function {

	private String key;
	private String val;

	/**
	 * Constructs a CountFunction that operates on the values indicated by the given key.
	 *
	 * @param key Must not be empty or null.
	 * @param val The value to count, compared ignoring case.
	 */
	public CountFunction(String key, String val) {
		this.key = key;
		this.val = val;
	}

	@Override
	public FunctionName getFunctionName() {
		return FunctionName.COUNT;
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
	 * @param items An empty List results in zero.
	 *
	 * @return The result of this count function.
	 */
	@Override
	public BigDecimal apply(List<Item> items) {
		int count = 0;
		for (Item item : items){
			// A null metadata value never matches, and a null val throws NullPointerException on
			// the first item; an empty list never reads val. Example: val yes with values YES, no,
			// Yes counts 2.
			if( val.equalsIgnoreCase(item.getMetadataValue(key)) ){
				count++;
			}
		}
		return new BigDecimal(count);
	}

}
