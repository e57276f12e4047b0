/*
 * Names the three HTTP verbs a request may be sent with.
 */
package com.altelor.sdk.androidSDK.data;

public enum RequestMethod {
	GET, POST, PUT
}
