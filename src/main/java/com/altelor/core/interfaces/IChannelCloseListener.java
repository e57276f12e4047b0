/*
 * Single no-argument callback signalling that a channel was closed.
 */
package com.altelor.core.interfaces;

public interface IChannelCloseListener {
    void chanelClosed();
}
