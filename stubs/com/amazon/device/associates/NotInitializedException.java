// Stand-in for the Amazon Mobile Associates SDK's com.amazon.device.associates.NotInitializedException (not
// served): thrown when the link service is asked for before AssociatesAPI.initialize.
package com.amazon.device.associates;

public class NotInitializedException extends Exception {
    public NotInitializedException(String message) {
        super(message);
    }
}
