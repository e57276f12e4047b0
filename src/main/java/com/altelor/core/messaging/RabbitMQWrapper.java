/*
 * Receives RabbitMQ messages on a background worker thread and passes each message body, as a
 * String, to an IRabbitMQListener. The worker that begin starts opens the connection held by the
 * RMQConnectionWrapper singleton, which every instance of this class shares. It then calls
 * connect, which builds a channel with a server-named queue and binds it to either one
 * exchange/topic pair or a list of secondary topics. After that the worker loops on the consumer's
 * nextDelivery. A failed connection or channel setup is retried every two seconds, and a shutdown
 * signal makes the next pass rebuild the channel. The isConnectionStarted flag makes begin and
 * interrupt ignore calls until connect clears it one second after setup.
 */
package com.altelor.core.messaging;

import android.annotation.SuppressLint;

import com.altelor.core.Log;
import com.altelor.core.interfaces.IChannelCloseListener;
import com.altelor.core.interfaces.IRabbitMQListener;
import com.altelor.core.interfaces.IRabbitMQWrapper;
import com.altelor.core.interfaces.IRabbitQueueConsumer;
import com.altelor.core.objects.QueueingConsumerWrapper;
import com.altelor.nextradio.data.MqTopics;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Deal with messages coming from our MQ
 */
public class RabbitMQWrapper implements IRabbitMQWrapper {
    private boolean isConnectionStarted;
    private boolean mTryingToReconnect;
    private Thread rabbitMQConnectionThread;

    private String mMQHost = "mq.broker.example";
    private String mTopic;
    private String mExchange;

    private IRabbitMQListener mListener;
    private IRabbitQueueConsumer queueWrapper;
    private Channel channel;
    private boolean channelClosed;
    private String mName;
    private static final String TAG = "RabbitMQWrapper";
    private ArrayList<MqTopics> secondaryStationTopics;

    public RabbitMQWrapper(String name, IRabbitMQListener listener) {
        this.mListener = listener;
        this.mName = name;
        secondaryStationTopics = null;
    }


    @Override
    public void setConnection(Connection connection) {
        RMQConnectionWrapper.getInstance().setConnection(connection);
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public void setTopic(String topic) {
        this.mTopic = topic;
    }

    @Override
    public void setExchange(String exchange) {
        this.mExchange = exchange;
    }

    @Override
    public void setHost(String host) {
        this.mMQHost = host;
    }

    @Override
    public void withConsumer(IRabbitQueueConsumer queueWrapper) {
        this.queueWrapper = queueWrapper;
    }

    @Override
    @SuppressLint("CheckResult")
    public synchronized void interrupt() {
        Log.d(TAG + mName, "interrupt ");
        // While the start-up window of begin is open, this returns without closing anything.
        if (isConnectionStarted) return;
        // The close runs on RxJava's io scheduler, off the calling thread; the consumer is dropped
        // only after it completes.
        Completable.fromAction(this::closeConnection).subscribeOn(Schedulers.io()).subscribe(
                () -> queueWrapper = null,
                 Throwable::printStackTrace
        );
    }

    /**
     * The worker is interrupted before the shared connection closes, so the shutdown signal this
     * raises in nextDelivery finds the thread interrupted and schedules no reconnect.
     */
    private void closeConnection() {
        interruptThread();
        isConnectionStarted = false;
        RMQConnectionWrapper.getInstance().closeConnection();
    }

    @Override
    @SuppressLint("CheckResult")
    public synchronized void closeChannel() {
        // The flag is cleared right away, before the asynchronous close, so a begin that follows
        // is not ignored; passing preserveThread false also stops the worker.
        isConnectionStarted = false;
        Completable.fromAction(() -> closeChannel(null,false)).subscribeOn(Schedulers.io()).subscribe(() -> {},
                Throwable::printStackTrace);

    }

    /**
     * Close channel
     *
     * @param listener notified once the channel is closed
     * @param preserveThread keep the consumer thread running
     */
    private void closeChannel(IChannelCloseListener listener, boolean preserveThread) {
        // Closes only when both the channel and the connection are open. The listener runs on
        // every path, including after an exception, so the channel setup in createEventChannel
        // always runs.
        try {
            if (isChannelOpened() && isConnectionOpen()) {
                if (!preserveThread) {
                    interruptThread();
                }
                channel.close();
                this.channelClosed = true;
                // Dropping the consumer makes createEventChannel build a new one for the next
                // channel.
                this.queueWrapper = null;
                this.channel = null;
                Log.d(TAG + mName, "channel closed: ");
            }
            if (listener != null) {
                listener.chanelClosed();
            }
        } catch (Exception ex) {
            android.util.Log.d(TAG, "closeChannel: " + ex.getMessage());
            if (listener != null) {
                listener.chanelClosed();
            }
        }
    }

    private void interruptThread() {
        if (rabbitMQConnectionThread != null) {
            // This sets the interrupt flag that the worker loop checks; clearing the reference
            // lets begin create a new thread.
            rabbitMQConnectionThread.interrupt();
        }
        rabbitMQConnectionThread = null;
    }

    /**
     * Connect and listen to new broadcasts through the MQ
     *
     * @param host the MQ host
     */
    @Override
    public void begin(String host) {
        Log.d(TAG + mName, "begin " + isConnectionStarted);
        // A second begin during the start-up window is ignored.
        if (isConnectionStarted) return;
        isConnectionStarted = true;
        mMQHost = host;
        // Any earlier worker is stopped before it is replaced.
        interruptThread();
        rabbitMQConnectionThread = new Thread() {
            // False means the next pass must reopen the connection if needed and build a channel;
            // each worker thread keeps its own flag.
            boolean isConnected = false;

            @Override
            public void run() {
                super.run();
                while (!this.isInterrupted()) {
                    if (!isConnected) {

                        if (!isConnectionOpen()) {
                            // A new connection means the old consumer's channel is gone, so it is
                            // dropped and createEventChannel creates a new one.
                            queueWrapper = null;
                            boolean connected = RMQConnectionWrapper.getInstance().initConnection(mMQHost);
                            // If interrupted during the connection attempt, the worker exits
                            // without using the result.
                            if (this.isInterrupted()) {
                                return;
                            }
                            if (!connected) {
                                try {
                                    Log.d(TAG + mName, "failed to connect, retrying in 2s...");
                                    Thread.sleep(2000);
                                    isConnected = false;
                                    // Marks that the next successful setup should call
                                    // onReconnected. After a failed first attempt, the first
                                    // success therefore reports onConnected from connect and then
                                    // onReconnected.
                                    mTryingToReconnect = true;
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Stopped while waiting to reconnect: the worker ends.
                                    return;
                                }
                            }
                        }
                        connect();
                        // connect reports success only through queueWrapper being non-null, since
                        // createEventChannel sets it to null on any setup exception.
                        isConnected = queueWrapper != null;
                        if (!isConnected) {
                            try {
                                Log.d(TAG + mName, "channel setup failed, retrying in 2s...");
                                Thread.sleep(2000);
                                mTryingToReconnect = true;
                                continue;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        if (mTryingToReconnect) {
                            mListener.onReconnected();
                            mTryingToReconnect = false;
                        }
                    }
                    try {
                        if (queueWrapper != null) {
                            String response = null;
                            // An InterruptedException from this call ends the worker through the
                            // catch below; a null delivery is skipped.
                            QueueingConsumer.Delivery delivery = queueWrapper.nextDelivery();
                            if (delivery != null) {
                                // The bytes are decoded with the platform default charset.
                                response = new String(delivery.getBody());
                            }
                            // A message that arrives after the worker was interrupted is dropped.
                            if (response != null && !this.isInterrupted()) {
                                mListener.onMessageReceived(response);
                            }
                        }
                    } catch (ShutdownSignalException e) {
                        Log.d(TAG + mName, "[x]Shutdown Signal, interrupted:"+this.isInterrupted() + " channelClosed: " + channelClosed);
                        // On an interrupted worker the signal is only logged, and the loop
                        // condition then ends the thread.
                        if (!this.isInterrupted()) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                                e.printStackTrace();
                                return;
                            }
                            Log.d(TAG + mName, "  [*] Retrying connection 2...");
                            mTryingToReconnect = true;
                            // The channel is gone: the next pass opens a new one, with a new consumer.
                            isConnected = false;
                            queueWrapper = null;
                        }
                    } catch (NullPointerException | InterruptedException | ConsumerCancelledException e) {
                        Log.d(TAG + mName, "RabbitMQThread interrupted: " + e.getMessage());
                        mListener.onRabbitMQDisconnected();
                        return;
                    }
                }
            }
        };
        rabbitMQConnectionThread.start();
    }

    @Override
    public void setSecondaryStationTopics(ArrayList<MqTopics> secondaryStationTopics) {
        this.secondaryStationTopics = secondaryStationTopics;
    }

    /**
     * Builds the channel and its bindings, reports onConnected when a consumer exists, and always
     * schedules the reset of the start flag.
     */
    @Override
    @SuppressLint("CheckResult")
    public void connect() {
        try {
            // A null list binds mExchange and mTopic. A non-null list, even an empty one, binds
            // only its entries, so an empty list consumes from a queue with no bindings.
            if (secondaryStationTopics == null) {
                createEventChannel(true);
            } else {
                createEventChannel(false);

            }
            if (queueWrapper != null) {
                mListener.onConnected();
            }
        } catch (ShutdownSignalException e) {
            mListener.onRabbitMQDisconnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One second later, on RxJava's default computation scheduler, isConnectionStarted is
        // cleared. This happens whether or not setup succeeded.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(tick -> isConnectionStarted = false);
    }


    /**
     * closeChannel is passed preserveThread true, so the worker calling this is not interrupted.
     * Its listener runs synchronously, so the new channel exists before connect checks
     * queueWrapper.
     */
    private void createEventChannel(boolean withDefaultStationTopic) {
        closeChannel(() -> {
            try {
                channel = RMQConnectionWrapper.getInstance().getConnection().createChannel();
                // With no arguments, queueDeclare creates a server-named, exclusive, auto-delete,
                // non-durable queue.
                String queueName = channel.queueDeclare().getQueue();
                if (queueWrapper == null) {
                    // A consumer is reused only if nothing cleared it; after closeChannel has
                    // closed a channel it is null, so a new consumer bound to this channel is
                    // made.
                    queueWrapper = new QueueingConsumerWrapper(channel);
                }
                if (!withDefaultStationTopic) {
                    for (MqTopics secondaryTopic : secondaryStationTopics) {
                        // Null entries and empty topic names are skipped; a null topicName throws,
                        // which the catch turns into a failed setup.
                        if (secondaryTopic != null && !secondaryTopic.topicName.isEmpty()) {
                            channel.queueBind(queueName, secondaryTopic.exchangeName, secondaryTopic.topicName);
                        }
                    }

                } else {
                    channel.queueBind(queueName, mExchange, mTopic);
                }
                // autoAck is true, so the broker treats each delivery as acknowledged and no ack
                // is ever sent.
                channel.basicConsume(queueName, true, queueWrapper.getConsumer());
            } catch (Exception ex) {
                ex.printStackTrace();
                queueWrapper = null;
            }

        }, true);
    }


    private boolean isChannelOpened() {
        return channel != null && channel.isOpen();
    }

    /**
     * This checks the singleton connection shared by every instance of this class, not one owned
     * by this object.
     */
    private boolean isConnectionOpen() {
        return RMQConnectionWrapper.getInstance().getConnection() != null && RMQConnectionWrapper.getInstance().getConnection().isOpen();
    }


}
