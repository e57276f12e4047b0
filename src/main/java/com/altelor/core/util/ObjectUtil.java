/*
 * Null-aware equality: two nulls count as equal, one null as unequal, otherwise equals decides.
 */
package com.altelor.core.util;

public class ObjectUtil
{
	public static boolean objectsAreEqual(Object obj1, Object obj2)
	{
		if (obj1 == null && obj2 == null)
		{
			return true;
		}

		if (obj1 == null || obj2 == null)
		{
			return false;
		}

		return obj1.equals(obj2);
	}
}
