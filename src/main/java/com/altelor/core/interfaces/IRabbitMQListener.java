package com.altelor.core.interfaces;

/**
 * Connection lifecycle callbacks plus message delivery. Messages arrive as raw strings, not parsed
 * objects.
 */
public interface IRabbitMQListener {
    /**
     * Called when rabbitMQ is connected
     */
    void onConnected();

    /**
     * Called when rabbitMQ is disconnected
     */
    void onRabbitMQDisconnected();

    /**
     * Called when rabbitMQ is reconnected
     */
    void onReconnected();

    /**
     * Called when a new message is received from rabbitmq
     */
    void onMessageReceived(String message);
}
