/*
 * Wraps a RabbitMQ client. Setters supply the host, exchange, name, topic, secondary station
 * topics, a consumer and a Connection. Connect, begin, interrupt and closeChannel control the
 * link.
 */
package com.altelor.core.interfaces;

import com.altelor.nextradio.data.MqTopics;
import com.rabbitmq.client.Connection;

import java.util.ArrayList;

public interface IRabbitMQWrapper {
    void connect();
    void begin(String topic);
    void withConsumer(IRabbitQueueConsumer consumer);

    void interrupt();
    void setHost(String host);
    void setTopic(String topic);
    void setSecondaryStationTopics(ArrayList<MqTopics> topics);
    void setExchange(String exchange);
    void setName(String name);

    void setConnection(Connection connection);
    void closeChannel();
}
