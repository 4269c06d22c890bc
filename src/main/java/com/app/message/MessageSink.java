package com.app.message;

/**
 * Receives connection status codes and raw text frames from a SocketConnector.
 */
public interface MessageSink {
    void onStatus(int status);
    void onMessage(String message);
}
