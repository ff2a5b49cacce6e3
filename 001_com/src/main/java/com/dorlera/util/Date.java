package com.dorlera.util;

/**
 * A point in time; a <code>java.util.Date</code>, so it formats with any <code>DateFormat</code>.
 */
public class Date extends java.util.Date
{
	private static final long serialVersionUID = 1L;

	/**
	 * The current time.
	 */
	public Date()
	{
		super();
	}

	/**
	 * @param millis Milliseconds since 1970-01-01 00:00:00 GMT.
	 */
	public Date(long millis)
	{
		super(millis);
	}

	/**
	 * @return The current time.
	 */
	public static Date now()
	{
		return new Date();
	}
}
