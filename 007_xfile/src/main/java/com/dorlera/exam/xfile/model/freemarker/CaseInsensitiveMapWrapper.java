package com.dorlera.exam.xfile.model.freemarker;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import vue.exam.core.util.CaseInsensitiveMap;

/**
 * Wraps a map of String keys so that keys match ignoring case. The wrapped map holds the entries
 * under the spelling each key was first put with, so iteration follows the wrapped map's order.
 *
 * @param <V> The type of the values.
 */
class CaseInsensitiveMapWrapper<V> extends AbstractMap<String, V>
{
	private final Map<String, V> backing;
	/**
	 * Each key, in any case, to the spelling it is held under.
	 */
	private final Map<String, String> spellings = new CaseInsensitiveMap<String>();

	CaseInsensitiveMapWrapper(final Map<String, V> backing)
	{
		this.backing = backing;
		for (final String key : backing.keySet())
		{
			spellings.put(key, key);
		}
	}

	@Override
	public V put(final String key, final V value)
	{
		String spelling = spellings.get(key);
		if (spelling == null)
		{
			spellings.put(key, key);
			spelling = key;
		}
		return backing.put(spelling, value);
	}

	@Override
	public V get(final Object key)
	{
		return containsKey(key) ? backing.get(spellings.get(key)) : null;
	}

	@Override
	public boolean containsKey(final Object key)
	{
		return key instanceof String && spellings.containsKey(key);
	}

	@Override
	public Set<Map.Entry<String, V>> entrySet()
	{
		return Collections.unmodifiableSet(backing.entrySet());
	}
}
