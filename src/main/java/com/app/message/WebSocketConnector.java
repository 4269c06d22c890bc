/*
 * Wraps a Java-WebSocket client in a small state machine (connected 0, disconnected 1, connecting
 * 2, reconnecting 3) and forwards frames and status codes to one sink. connect() proceeds only
 * from the disconnected or reconnecting state. It replaces any old client, reports status 2, then
 * status 0 once the socket opens. An error or unexpected close moves to reconnecting and schedules
 * a new connect one second later, which is skipped if close() has run in the meantime.
 */
package com.app.message;

import android.text.TextUtils;

import com.app.executor.ExecutorManager;
import com.app.util.MLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public class WebSocketConnector implements SocketConnector {
    private WebSocketClient client;
    private String tag = "WebSocketConnector";
    private MessageSink listener = null;
    private Object lock = new Object();
    private final int STATE_CONNECTED = 0;
    private final int STATE_DISCONNECTED = 1;
    private final int STATE_CONNECTING = 2;
    private final int STATE_RECONNECTING = 3;
    /**
     * Starts disconnected, one of the two states from which connect() proceeds.
     */
    private int state = 1;
    private String url = null;

    public WebSocketConnector() {
    }

    /**
     * Returns true whenever the state is not disconnected and a URL is known. However, connect()
     * acts only from the reconnecting state, so when connected or connecting nothing changes.
     */
    public boolean reconnect() {
        if (!isActive()) {
            return false;
        }
        if(TextUtils.isEmpty(this.url)) {
            return false;
        }
        this.connect(this.url);
        return true;
    }

    public void scheduleReconnect() {
        ExecutorManager.getInstance().getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
                MLog.i("run");

                // Skip when close() was called during the wait
                if (WebSocketConnector.this.state != STATE_RECONNECTING) {
                    return;
                }
                WebSocketConnector.this.connect(WebSocketConnector.this.url);
            }
        });
    }

    public void connect(final String url) {
        if (this.listener == null) {
            return;
        }
        if (this.state != STATE_DISCONNECTED && this.state != STATE_RECONNECTING) {
            return;
        }

        if(TextUtils.isEmpty(url)) {
            return;
        }

        // Drops any previous client before a new one is built under the lock.
        close();

        synchronized(this.lock) {
            this.url = url;
            this.state = STATE_CONNECTING;
            this.listener.onStatus(2);
            MLog.i("jdoe","WebSocketClient开始链接");
            this.client = new WebSocketClient(URI.create(url)) {
                // Kept per client, so an error followed by a close schedules only one reconnect.
                private boolean disconnectHandled = false;
                @Override
                public void onOpen(ServerHandshake handshake) {
                    MLog.i("jdoe","WebSocketClient链接成功:"+url);
                    WebSocketConnector.this.state = STATE_CONNECTED;
                    WebSocketConnector.this.listener.onStatus(0);
                }

                @Override
                public void onMessage(String message) {
                    MLog.i("jdoe","message:"+message);
                    WebSocketConnector.this.listener.onMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    MLog.i("jdoe","WebSocketClient断开了 onClose code:"+code+"---reason:"+reason+"---remote:"+remote);
                    // A normal close after close() was called is not reconnected
                    if ((code != -1 && code != 1000) || WebSocketConnector.this.state != STATE_DISCONNECTED) {
                        handleDisconnect();
                    } else {
                        MLog.i("jdoe","自己手动断开");
                    }
                }

                @Override
                public void onError(Exception ex) {
                    MLog.i("jdoe","WebSocketClient链接异常:"+ex.getMessage());
                    WebSocketConnector.this.state = STATE_DISCONNECTED;
                    handleDisconnect();
                }

                private synchronized void handleDisconnect() {
                    if (disconnectHandled) {
                        return;
                    }
                    disconnectHandled = true;
                    WebSocketConnector.this.state = STATE_RECONNECTING;
                    WebSocketConnector.this.scheduleReconnect();
                }
            };
            this.client.connect();
        }
    }

    /**
     * Marking the connector disconnected first makes a pending reconnect task give up, and keeps a
     * normal close code from reconnecting.
     */
    public void close() {
        synchronized(this.lock) {
            this.state = STATE_DISCONNECTED;
            if (this.client != null) {
                this.client.close();
                this.client = null;
            }
        }
    }

    public void setListener(MessageSink listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        if (this.state == STATE_DISCONNECTED) {
            return false;
        }
        return true;
    }


}
