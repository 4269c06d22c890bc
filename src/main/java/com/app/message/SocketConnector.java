package com.app.message;

/**
 * Transport used by the message manager; isActive is false only once the connection is fully
 * disconnected.
 */
public interface SocketConnector {
    void setListener(MessageSink listener);
    void connect(String url);
    boolean reconnect();
    void close();
    boolean isActive();

}
