/*
 * Renders one element or a list of elements into text.
 */
package com.dorlera.exam.geck.write.format;

import java.util.List;

public interface Formatter<T> {
	public StringBuilder format(T element);

	public StringBuilder format(List<? extends T> elements);
}
