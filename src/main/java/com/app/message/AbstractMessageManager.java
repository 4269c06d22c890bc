/*
 * Receives raw socket frames, decodes them through subclass hooks and routes them by model type to
 * per-type channels that deliver to registered receivers. The connector pushes text into
 * pendingMessages through onMessage. A worker thread started by start() drains that queue in
 * processLoop, drops already-cached items and hands each payload to its channel. A 500 ms timer
 * flushes queued delivery reports and any channel whose last flush is older than 500 ms. Receivers
 * are indexed by tag for unregistering and status notices, and by type for delivery, so both maps
 * must change together.
 */
package com.app.message;

import android.content.Context;
import android.text.TextUtils;

import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.form.NotificationForm;
import com.app.model.protocol.GeneralResultP;
import com.app.util.MLog;
import com.app.util.ModelCache;
import com.app.widget.NotificationHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMessageManager implements MessageSink, ObjectMessageHandler {
    public SocketConnector connector = null;
    /**
     * Filled on the socket thread and drained only by processLoop, always under this list's own
     * monitor.
     */
    private LinkedList<String> pendingMessages = null;
    private LinkedList<String> reportQueue = null;
    /**
     * Maps a tag to a map of model type to receiver, so there is one receiver per tag and type.
     */
    private HashMap<String, HashMap<String, MessageReceiver>> listenersByType = null;
    /**
     * A model type with no channel here has its messages dropped in dispatchToChannel.
     */
    private HashMap<String, MessageChannel> channels = null;
    private Timer timer = null;
    private Thread thread = null;
    /**
     * Zero at first, so the first throttle check in flushReports passes.
     */
    private long lastReportTime = 0L;

    public AbstractMessageManager() {
        this.pendingMessages = new LinkedList();
        this.reportQueue = new LinkedList();
        this.listenersByType = new HashMap();
        this.channels = new HashMap();
    }

    /**
     * Returns early while the worker thread lives. Otherwise any old timer is cancelled first, so
     * only one 500 ms tick runs.
     */
    public synchronized void start() {
        if (thread != null && thread.isAlive())
            return;
        TimerTask task = new TimerTask() {
            public void run() {
                AbstractMessageManager.this.flushReports();
                AbstractMessageManager.this.flushChannels();
            }
        };
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
        }

        this.timer = new Timer();
        this.timer.schedule(task, 500L, 500L);
        this.thread = new Thread(new Runnable() {
            public void run() {
                AbstractMessageManager.this.processLoop();
            }
        });
        this.thread.start();
    }

    /**
     * The worker starts first, so frames that arrive right after connecting are consumed. The
     * WebSocket connector ignores connect() while it is connecting or connected, so an active
     * connector is closed first to reset its state.
     */
    public void connect(String wsAddr) {
        this.start();
        if (this.connector == null) {
            this.connector = new WebSocketConnector();
        }
        if (this.connector.isActive()) {
            this.disconnect();
        }
        this.connector.setListener(this);
        this.connector.connect(wsAddr);
    }


    public void disconnect() {
        if (this.connector != null) {
            MLog.i("ws", "stop");
            this.connector.close();
        }
    }

    /**
     * Records the receiver under its tag and type, then adds it to the type's channel. The channel
     * is created on first use with this manager as its synchronous handler. Every registration
     * overwrites batching, so all receivers of one type share the mode set last.
     */
    public void registerListener(String tag, String type, Boolean batching, MessageReceiver listener) {
        synchronized(this.listenersByType) {
            HashMap byTag = (HashMap)this.listenersByType.get(tag);
            if (byTag == null) {
                byTag = new HashMap();
                this.listenersByType.put(tag, byTag);
            }

            ((HashMap)byTag).put(type, listener);
        }

        synchronized(this.channels) {
            MessageChannel channel = (MessageChannel)this.channels.get(type);
            if (channel == null) {
                channel = new MessageChannel(batching);
                channel.modelType = type;
                channel.handler = this;
                this.channels.put(type, channel);
            }

            channel.batching = batching;
            channel.addListener(listener);
        }
    }
    /**
     * Removes each receiver of the tag from its channel. Channels stay in the map even with no
     * receivers left, so their messages are still cached and passed to the handler. An unknown tag
     * changes nothing. Any code that nests these locks must keep this order, listenersByType
     * before channels.
     */
    public void unregisterListener(String tag) {
        HashMap byTag;
        synchronized(this.listenersByType) {
            byTag = (HashMap)this.listenersByType.remove(tag);
            if (byTag == null) {
                return;
            }

            synchronized(this.channels) {
                Iterator iter = byTag.entrySet().iterator();

                while(iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String type = (String)entry.getKey();
                    MessageChannel channel1 = (MessageChannel)this.channels.get(type);
                    if (channel1 != null) {
                        channel1.removeListener((MessageReceiver)entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Status codes seen in this code are 2 while connecting, 0 once open, and 3 after a -403
     * status message. Each tag gets one notice, however many types it registered.
     */
    public void onStatus(int status) {
        synchronized(this.listenersByType) {
            Iterator iter = this.listenersByType.entrySet().iterator();

            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                HashMap byTag = (HashMap)entry.getValue();

                // Only the first listener registered under each tag is notified
                MessageReceiver listener = (MessageReceiver)((Map.Entry) byTag.entrySet().iterator().next()).getValue();
                // A tag map is only created together with a put, so next() above always finds an
                // entry. Which entry it finds follows HashMap iteration order.
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
            }

        }
    }

    public void onMessage(String message) {
        synchronized(this.pendingMessages) {
            this.pendingMessages.add(message);
        }
    }

    private void flushChannels() {
        synchronized(this.channels) {
            Iterator iter = this.channels.entrySet().iterator();

            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                MessageChannel channel = (MessageChannel)entry.getValue();
                channel.flushIfStale(500);
            }

        }
    }

    /**
     * When the queue is empty the loop sleeps 500 ms and polls again. Otherwise it takes one frame
     * and skips it if it is empty, does not parse, or has no model type. removeFirst cannot find
     * the list empty, because no other code removes from it. An exception is logged and the loop
     * is entered again on the same thread.
     */
    private void processLoop() {
        try {
            while (true) {
                boolean empty;
                synchronized(this.pendingMessages) {
                    empty = pendingMessages.size() == 0;
                }
                if (empty) {
                    Thread.sleep(500L);
                    continue;
                }
                Object messageObj = null;
                String message;
                synchronized(this.pendingMessages) {
                    message = this.pendingMessages.removeFirst();
                }
                if (TextUtils.isEmpty(message)){
                    continue;
                }
                messageObj = this.parseMessage(message);
                if (messageObj == null){
                    continue;
                }

                String modelType = this.getModelType(messageObj);
                if (TextUtils.isEmpty(modelType)){
                    continue;
                }

                // A "status" message with error code -403 closes the connection
                if (modelType.equals("status") && this.getErrorCode(messageObj) == -403){
                    // With the connector marked disconnected, a normal close code is not
                    // reconnected. Status 3 instead lets receivers request a new address.
                    this.connector.close();
                    this.onStatus(3);
                    continue;
                }

                // The report URL is fetched whether or not a channel exists for the type.
                String reportUrl = getReportUrl(messageObj);
                if (!TextUtils.isEmpty(reportUrl)){
                    requestWithRetry(reportUrl);
                }

                Object messages2 = getMessages2(messageObj);
                if (messages2 == null){
                    continue;
                }
                this.dispatchToChannel(modelType, messages2);
            }
        } catch (Exception ex) {
            MLog.i("jdoe","出现异常："+ex.getMessage());
            ex.printStackTrace();
            this.processLoop();
        }
    }

    /**
     * Fetches again every 3 seconds, sleeping on the callback thread, until a non-null result has
     * error 0. There is no retry limit.
     */
    public void requestWithRetry(final String url){
        BaseController.getMainApi().fetchWithCallback(url, new DataCallback<GeneralResultP>(true) {
            @Override
            public void dataCallback(GeneralResultP obj) {
                onResult(obj);
            }

            public void onResult(GeneralResultP result) {
                boolean needRetry = true;
                if (result != null && result.getError() == 0){
                    needRetry = false;
                }
                if (needRetry){
                    try {
                        Thread.sleep(3000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    requestWithRetry(url);
                }

            }
        });
    }

    /**
     * For a List, cached items are removed in place, new items are cached, and each item's
     * non-empty cache value is queued for reporting, seen or not. For example, [a, b] with a
     * already cached leaves [b] for the channel and reports both. A single object that is already
     * cached is dropped without a report.
     */
    private void dispatchToChannel(String modelType, Object messages) {
        synchronized(this.channels) {
            MessageChannel channel = (MessageChannel)this.channels.get(modelType);
            if (channel == null) {
                return;
            }

            Iterator iter;
            if (messages instanceof List) {
                iter = ((List)messages).iterator();

                while(iter.hasNext()) {
                    Object item = iter.next();
                    // Drop messages already seen
                    if (ModelCache.instance().contents(item)) {
                        iter.remove();
                    } else {
                        ModelCache.instance().addCache(item);
                    }
                    this.enqueueReport(ModelCache.instance().getCacheValue(item));
                }
            } else {
                if (ModelCache.instance().contents(messages)) {
                    return;
                }
                ModelCache.instance().addCache(messages);
                this.enqueueReport(ModelCache.instance().getCacheValue(messages));
            }
            channel.enqueue(messages, 500);
        }

    }


    /**
     * flushReports sends only if its throttle allows. Otherwise a later timer tick sends the
     * report.
     */
    protected void enqueueReport(String report) {
        if (TextUtils.isEmpty(report)) {
            return;
        }
        synchronized(this.reportQueue) {
            this.reportQueue.add(report);
        }
        this.flushReports();
    }

    /**
     * Drains the whole queue into one string, so queued a and b become "a,b" once the trailing
     * comma is cut. lastReportTime is set even when the queue is empty, which restarts the 5
     * second window. On a null or failing result, the joined string goes back into the queue as
     * one entry.
     */
    protected void flushReports() {
        long now = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        synchronized(this.reportQueue) {
            // Report at most every 5 seconds unless more than 100 entries are queued
            if (System.currentTimeMillis() - this.lastReportTime <= 5000L && this.reportQueue.size() <= 100) {
                return;
            }

            this.lastReportTime = now;

            if(this.reportQueue.size() == 0) {
                return;
            }

            while(this.reportQueue.size() != 0) {
                sb.append(this.reportQueue.removeFirst());
                sb.append(",");
            }

        }
        final String reportStr = sb.substring(0, sb.length() - 1);
        MLog.i("message", "report=> " + reportStr);

        this.sendReport(reportStr, new DataCallback<GeneralResultP>(true) {
            @Override
            public void dataCallback(GeneralResultP obj) {
                onResult(obj);
            }

            public void onResult(GeneralResultP result) {
                boolean needRetry = true;
                if (result != null && result.getError() == 0){
                    needRetry = false;
                }
                if (needRetry){
                    AbstractMessageManager.this.enqueueReport(reportStr);
                }

            }
        });
    }

    protected void showNotification(NotificationForm nf) {
        Context context = RuntimeData.getInstance().getContext();
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        notificationHelper.showNotification(nf);
    }

    /**
     * A null or non-zero error result passed to the callback puts the string back in the queue.
     */
    public abstract void sendReport(String reportStr, DataCallback<GeneralResultP> dataCallback);

    public abstract String getReportUrl(Object messageObj);

    /**
     * Returning null drops the frame.
     */
    public abstract Object parseMessage(String message);

    /**
     * An empty value drops the message. The value "status" triggers the -403 check.
     */
    public abstract String getModelType(Object messageObj);

    public abstract int getErrorCode(Object messageObj);

    /**
     * Returns a List or a single object; null drops the message.
     */
    public abstract Object getMessages2(Object messageObj);

}
