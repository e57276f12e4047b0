package com.altelor.core.web;

/**
 * Network exception
 * <p></p>
 * Thrown when the application fails some network request.
 */
public class NetworkException extends Throwable
{
	/**
	 * Constructor wrapping a cause
	 *
	 * @param throwable The origin exception
	 */
	public NetworkException(Throwable throwable)
	{
		// Keeps the original failure as the cause, so its stack trace is preserved.
		super(throwable);
	}

	/**
	 * Default empty constructor
	 */
	public NetworkException()
	{
		super();
	}
}
