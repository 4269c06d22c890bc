/*
 * Creates threads that first set their own priority to the value given at construction and then
 * run the task. A failure to set the priority is ignored.
 */
package com.app.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread( final Runnable runnable) {
        final Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // With no thread id this applies to the calling thread, so it must run inside
                    // the new thread rather than in newThread.
                    Process.setThreadPriority(priority);

                } catch (Throwable t) {
                    // priority is best effort, run the task anyway
                }
                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
}
