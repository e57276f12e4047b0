package com.altelor.core.messaging;

import static org.junit.Assert.assertFalse;

import com.altelor.core.NextRadioCore;
import com.altelor.core.interfaces.IRabbitMQListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The broker cannot be reached: the worker keeps retrying until the wrapper is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitMQWrapperTest {

    @Test
    public void stoppingWhileWaitingToReconnectEndsTheWorker() throws Exception {
        RabbitMQWrapper mq = new RabbitMQWrapper("unreachable", new IRabbitMQListener() {
            @Override public void onConnected() { }
            @Override public void onRabbitMQDisconnected() { }
            @Override public void onReconnected() { }
            @Override public void onMessageReceived(String message) { }
        });
        mq.setExchange(NextRadioCore.MQ_EXCHANGE);
        mq.setTopic(NextRadioCore.MQ_TOPIC_PREFIX + 101);
        mq.begin("nobroker.invalid");
        Thread worker = waitingWorker();

        // the station stops, then the app closes its broker connection
        mq.closeChannel();
        mq.interrupt();

        worker.join(5000);
        assertFalse("the worker still runs", worker.isAlive());
    }

    /**
     * The wrapper's worker thread, once it sleeps before its next connection attempt (the failed
     * name lookup may take a while where the name server does not answer).
     */
    private static Thread waitingWorker() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                StackTraceElement[] stack = thread.getStackTrace();
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(RabbitMQWrapper.class.getName() + "$")
                            && stack[0].getMethodName().equals("sleep")) {
                        return thread;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no worker waiting to reconnect");
    }
}
