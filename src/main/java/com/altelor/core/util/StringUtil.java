package com.altelor.core.util;

/**
 * Utility class for {@link String} common operations
 */
public class StringUtil
{
	/**
	 * Null counts as empty; whitespace-only strings do not.
	 */
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static boolean notNullOrEmpty(String s)
	{
		return !isNullOrEmpty(s);
	}
}
