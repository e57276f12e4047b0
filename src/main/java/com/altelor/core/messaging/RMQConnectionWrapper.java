package com.altelor.core.messaging;

import com.altelor.core.Log;
import com.altelor.utils.AppPreferences;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Holds the one broker connection shared by every RabbitMQWrapper, so closing it here drops it for
 * all of them.
 */
public class RMQConnectionWrapper {
    private static RMQConnectionWrapper _instance = null;
    private static final String DEFAULT_USERNAME = "android_device";
    private static final String DEFAULT_PASSWORD = "YOUR_MQ_PASSWORD";
    private Connection mConnection;
    private String mUsername = DEFAULT_USERNAME;
    private String mPassword = DEFAULT_PASSWORD;
    private static final String TAG = "RMQConnectionWrapper";

    public static RMQConnectionWrapper getInstance() {
        if (_instance == null) {
            _instance = new RMQConnectionWrapper();
        }
        return _instance;
    }

    /**
     * Returns false on a null host, an IOException or a timeout; the worker in RabbitMQWrapper.begin
     * retries two seconds after a false result.
     */
    synchronized boolean initConnection(String host) {
        Log.d(TAG, "initConnection host:"+ host);
        if (host == null) {
            Log.e(TAG, "host is null");
            return false;
        }
        if (mConnection != null && mConnection.isOpen()) {
            return true;
        }
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(host);
        factory.setUsername(mUsername);
        factory.setPassword(mPassword);
        // RabbitMQ heartbeats are requested in seconds.
        factory.setRequestedHeartbeat(50);
        // RabbitMQWrapper reconnects and opens its channels itself (amqp-client 4 would recover
        // the connection on its own as well, by default).
        factory.setAutomaticRecoveryEnabled(false);
        try {
            setConnection(factory.newConnection("NextRadio/" + AppPreferences.getInstance().getVersionName()));
        } catch (IOException ex) {
            Log.e(TAG, "failed to connect to host:"+ host);
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The broker account of the next connection (settings); null or empty gives the default one.
     */
    public void setCredentials(String username, String password) {
        mUsername = username == null || username.isEmpty() ? DEFAULT_USERNAME : username;
        mPassword = password == null || password.isEmpty() ? DEFAULT_PASSWORD : password;
    }

    public Connection getConnection() {
        return mConnection;
    }

    public void setConnection(Connection mConnection) {
        this.mConnection = mConnection;
    }

    /**
     * Only an open connection is closed and cleared. The finally block still clears the field when
     * close throws. An already closed connection stays referenced until initConnection replaces
     * it.
     */
    void closeConnection() {
        if (mConnection != null && mConnection.isOpen()) {
            try {
                if (mConnection != null)
                    mConnection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                mConnection = null;
            }
        }
    }
}
