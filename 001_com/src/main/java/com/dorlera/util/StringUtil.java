package com.dorlera.util;

/**
 * String helpers.
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * @return true for null or "". Whitespace is not empty; callers trim first where it should be.
	 */
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * @return null for null, otherwise the value's <code>toString()</code>.
	 */
	public static String asString(Object value)
	{
		return value == null ? null : value.toString();
	}

	/**
	 * Replaces every occurrence of <code>find</code> in <code>source</code>, literally (not as a
	 * regular expression).
	 */
	public static String replaceString(String source, String find, String replacement)
	{
		return source.replace(find, replacement);
	}

	/**
	 * Removes the given characters from both ends, e.g. <code>strip("#ff0000", "#")</code> gives
	 * "ff0000". A string that has none of them comes back unchanged.
	 *
	 * @param chars Each character of this string is stripped.
	 */
	public static String strip(String value, String chars)
	{
		int start = 0;
		int end = value.length();
		while (start < end && chars.indexOf(value.charAt(start)) >= 0)
		{
			start++;
		}
		while (end > start && chars.indexOf(value.charAt(end - 1)) >= 0)
		{
			end--;
		}
		return value.substring(start, end);
	}

	/**
	 * @return The value with all its whitespace removed.
	 */
	public static String stripWhitespace(String value)
	{
		return value.replaceAll("\\s+", "");
	}

	/**
	 * @return The value trimmed, with each run of whitespace inside it made one space.
	 */
	public static String normalizeWhitespace(String value)
	{
		return value.trim().replaceAll("\\s+", " ");
	}
}
