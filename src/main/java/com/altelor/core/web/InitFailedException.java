package com.altelor.core.web;

/**
 * Init failed exception
 * <p></p>
 * Thrown when the initialization can not be performed because of some failed code.
 * This can be helpful to have different behaviors depending on the failed code when receiving a Throwable.
 */
public class InitFailedException extends Exception
{
	/**
	 * Callers compare errorCode with this value to tell a registration failure from other init
	 * failures.
	 */
	public static int ERROR_CODE_NOT_REGISTERED = 1;

	/**
	 * Thrown failed code that indicates the reasons for initialization fail
	 */
	public int errorCode;

	/**
	 * No message or cause is set; only errorCode carries the reason.
	 */
	public InitFailedException(int errorCode)
	{
		this.errorCode = errorCode;
	}


}
