/*
 * Supplies a token string for the chosen Provider; getting it may throw IOException.
 */
package com.altelor.core.interfaces;

import java.io.IOException;

public interface IPushTokenProvider
{
	String getToken(Provider provider) throws IOException;

	enum Provider
	{
		NEXT_RADIO,
		MIXPANEL
	}
}
