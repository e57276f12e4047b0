/*
 * Callbacks for a message-queue connection's progress, failures, interruption and received text
 * messages.
 */
package com.altelor.sdk.androidSDK.data;

public interface IRabbitMQListener {

	public void onConnectFailed();
	public void onMQConnecting();
	public void onError(Exception e);
	public void onInterrupted();
	public void onMessageReceived(String message);
}
