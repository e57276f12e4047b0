/*
 * Exposes a RabbitMQ Consumer plus nextDelivery, which may throw when the waiting thread is
 * interrupted or the connection shuts down.
 */
package com.altelor.core.interfaces;

import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

public interface IRabbitQueueConsumer {
    public Consumer getConsumer();
    public QueueingConsumer.Delivery nextDelivery() throws InterruptedException, ShutdownSignalException;
}
