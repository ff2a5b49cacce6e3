package vue.exam.core.util;

import java.util.TreeMap;

/**
 * A map whose String keys match ignoring case. A key keeps the spelling it was first put with,
 * and the keys are ordered ignoring case.
 *
 * @param <V> The type of the values.
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V>
{
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveMap()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * @param initialCapacity Kept for the callers that size their maps; a sorted map needs no capacity.
	 */
	public CaseInsensitiveMap(int initialCapacity)
	{
		this();
	}
}
