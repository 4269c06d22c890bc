/*
 * Buffers the decoded messages of one model type and delivers them in batches to a set of
 * receivers. A non-batching channel delivers each call at once. A batching channel, or any channel
 * while CoreLaunchActivity is current, collects messages until 500 pile up or the manager's timer
 * calls flushIfStale. Each delivery first runs the handler synchronously on the calling thread,
 * then posts a copy of the batch to the main executor for the receivers.
 */
package com.app.message;

import com.app.activity.CoreLaunchActivity;
import com.app.executor.ExecutorManager;
import com.app.model.RuntimeData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageChannel {
    public String modelType = "";
    public boolean batching = false;
    public ObjectMessageHandler handler = null;
    private Set<MessageReceiver> listeners = null;
    /**
     * Set only by a successful flush, so a blocked delivery is tried again on each stale check.
     */
    private long lastFlushTime = 0L;
    private List pending = null;

    public MessageChannel(boolean batching) {
        this.batching = batching;
        this.listeners = new HashSet();
        this.pending = new ArrayList();
    }

    public void flushIfStale(int maxAge) {
        if (System.currentTimeMillis() - this.lastFlushTime > (long)maxAge) {
            this.flush();
        }
    }

    public void enqueue(Object messages, int maxBatch) {
        // Non-batching channels try to dispatch right away
        if (!this.batching) {
            List objs;
            if (messages instanceof List) {
                objs = (List)messages;
            } else {
                objs = new ArrayList();
                objs.add(messages);
            }

            if (objs == null || objs.size() <= 0) {
                return;
            }
            if (this.dispatchBatch(objs)) {
                return;
            }
        }

        synchronized(this.pending) {
            if (messages instanceof List) {
                this.pending.addAll((List)messages);
            } else {
                this.pending.add(messages);
            }
        }

        if (this.pending.size() >= maxBatch) {
            this.flush();
        }

    }

    /**
     * Returns false without delivering while CoreLaunchActivity is current, so the caller keeps
     * the messages pending.
     */
    private boolean dispatchBatch(List objs) {
        if (RuntimeData.getInstance().getCurrentActivity() instanceof CoreLaunchActivity){
            return false;
        }
        if (this.handler != null) {
            this.handler.onObjectReceived(this.modelType, objs);
        }
        // A copy is needed because flush clears the pending list as soon as this returns, before
        // the posted task runs.
        final List copy = new ArrayList(objs);
        ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
            public void run() {
                synchronized(MessageChannel.this.listeners) {
                    // Iterating a copy lets a receiver add or remove listeners from inside its
                    // callback without breaking the loop.
                    Set listenersCopy = new HashSet(MessageChannel.this.listeners);
                    List finalObjs = copy;
                    Iterator iter = listenersCopy.iterator();

                    while(iter.hasNext()) {
                        MessageReceiver listener = (MessageReceiver)iter.next();
                        if (listener != null) {
                            listener.onMessagesReceived(MessageChannel.this.modelType, finalObjs);
                        }
                    }

                }
            }
        });
        return true;
    }

    private void flush() {
        if (this.pending.size() == 0) {
            return;
        }

        synchronized(this.pending) {
            boolean sent = this.dispatchBatch(this.pending);
            if (sent) {
                this.pending.clear();
                this.lastFlushTime = System.currentTimeMillis();
            }

        }
    }

    public void addListener(MessageReceiver listener) {
        synchronized(this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(MessageReceiver listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
        }
    }

}
