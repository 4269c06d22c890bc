/*
 * Keeps one lazily created, process-wide set of thread pools plus an executor for the main thread.
 * The constructor builds a fixed CPU pool of CPU_COUNT + 1 threads, an IO pool and a one-thread
 * pool. All three take their threads from a background-priority factory and send refused tasks to
 * this object's rejectedExecution. Callers reach the pools through getInstance and the getters.
 */
package com.app.executor;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager implements RejectedExecutionHandler {
   private static final String 	TAG					= "com.app.b.a";

    public static final int 		CPU_COUNT 			= 		Runtime.getRuntime().availableProcessors();

    /**
     * Volatile so a thread that reads a non-null instance without taking the lock also sees its
     * fully built fields.
     */
    private static volatile ExecutorManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }

        return instance;
    }

    private final Executor 				mainExecutor;
    private final ThreadPoolExecutor 	ioExecutor;
    private final ThreadPoolExecutor 	cpuExecutor;
    private final ThreadPoolExecutor 	singleExecutor;

    private ExecutorManager() {
        ThreadFactory threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // Core equals max, so the pool stays at a fixed size. On a 4-core device that is 5
        // threads, and extra tasks wait in the unbounded queue.
        cpuExecutor = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT + 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, this);
        ioExecutor = new ThreadPoolExecutor(CPU_COUNT + 1, 2 * CPU_COUNT + 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, this);
        singleExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, this);

        mainExecutor = new MainThreadExecutor();
    }

    public ThreadPoolExecutor getCpuExecutor() {
        return cpuExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // The refused task is neither run nor queued again; only the pool's core size is logged.
        Log.e(TAG, "rejectedExecution: " + executor.getCorePoolSize());
    }
}
