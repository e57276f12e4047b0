/*
 * Wraps one value of type T, which is read through getData.
 */
package com.altelor.core.serialization;

public class Request<T>
{
	private T data;

	public T getData()
	{
		return data;
	}
}
