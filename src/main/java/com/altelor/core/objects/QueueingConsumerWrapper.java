/*
 * Wraps one amqp-client QueueingConsumer built on the given channel: getConsumer hands it out to
 * be registered, and nextDelivery blocks until a delivery arrives, passing on interruption and
 * shutdown exceptions.
 */
package com.altelor.core.objects;

import com.altelor.core.interfaces.IRabbitQueueConsumer;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

/**
 * IRabbitQueueConsumer over amqp-client's QueueingConsumer: deliveries queue up until read.
 */
public class QueueingConsumerWrapper implements IRabbitQueueConsumer {
    private final QueueingConsumer consumer;

    public QueueingConsumerWrapper(Channel channel) {
        consumer = new QueueingConsumer(channel);
    }

    @Override
    public Consumer getConsumer() {
        return consumer;
    }

    @Override
    public QueueingConsumer.Delivery nextDelivery() throws InterruptedException, ShutdownSignalException {
        return consumer.nextDelivery();
    }
}
