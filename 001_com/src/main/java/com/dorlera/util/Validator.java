package com.dorlera.util;

import java.util.Collection;
import java.util.Map;

/**
 * Argument checks. Each check throws an <code>IllegalArgumentException</code> naming the
 * argument when the value does not pass.
 */
public final class Validator
{
	private Validator()
	{
	}

	/**
	 * @param name The argument's name, used in the message.
	 * @param value The value; must not be null.
	 */
	public static void notNull(String name, Object value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException("Null: " + name);
		}
	}

	/**
	 * @param name The argument's name, used in the message.
	 * @param value The value; must be neither null nor "" (whitespace is not empty).
	 */
	public static void notEmpty(String name, String value)
	{
		notNull(name, value);
		if (value.length() == 0)
		{
			throw new IllegalArgumentException("Empty: " + name);
		}
	}

	/**
	 * @param name The argument's name, used in the message.
	 * @param value The array; must be neither null nor of length 0.
	 */
	public static void notEmpty(String name, Object[] value)
	{
		notNull(name, value);
		if (value.length == 0)
		{
			throw new IllegalArgumentException("Empty: " + name);
		}
	}

	/**
	 * @param name The argument's name, used in the message.
	 * @param value The collection; must be neither null nor empty.
	 */
	public static void notEmpty(String name, Collection<?> value)
	{
		notNull(name, value);
		if (value.isEmpty())
		{
			throw new IllegalArgumentException("Empty: " + name);
		}
	}

	/**
	 * @param name The argument's name, used in the message.
	 * @param value The map; must be neither null nor empty.
	 */
	public static void notEmpty(String name, Map<?, ?> value)
	{
		notNull(name, value);
		if (value.isEmpty())
		{
			throw new IllegalArgumentException("Empty: " + name);
		}
	}

	/**
	 * @param name The argument's name, used in the message.
	 * @param value The value; must not be below 0.
	 */
	public static void notNegative(String name, int value)
	{
		if (value < 0)
		{
			throw new IllegalArgumentException("Negative: " + name + " = " + value);
		}
	}
}
