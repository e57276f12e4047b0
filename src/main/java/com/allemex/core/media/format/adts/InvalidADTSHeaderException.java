/*
 * Checked exception raised when 7 bytes fail ADTS header parsing.
 */
package com.allemex.core.media.format.adts;

public class InvalidADTSHeaderException extends Exception {
	public InvalidADTSHeaderException(String message) {
		super(message);
	}
}
