/*
 * Keys both maps by DownloadInfo, so its equals and hashCode decide what counts as the same
 * download. start records the listener and, unless a task already exists, runs a new DownloadTask
 * on a cached pool. Start, pause, interrupt and progress events keep the entry. Cancel, finish and
 * failure remove both task and listener, so any later event for that info is dropped.
 */
package com.app.download;

import com.app.util.FileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：为每个DownloadInfo起一个DownloadTask，并把任务的回调转给调用者的DownloadListener
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final Config config = new Config();
    private final Map<DownloadInfo, DownloadTask> tasks = new HashMap<>();
    private final Map<DownloadInfo, DownloadListener> listeners = new HashMap<>();
    /**
     * A cached pool gives each concurrent download its own thread and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    public Config getConfig() {
        return config;
    }

    /**
     * 开始下载；同一个下载已在进行时只换监听器
     */
    public synchronized void start(DownloadInfo info, DownloadListener listener) {
        // The listener is replaced even while the task runs, so the newest caller gets the
        // remaining events.
        listeners.put(info, listener);
        if (tasks.containsKey(info)) {
            return;
        }
        DownloadTask task = new DownloadTask(this, info);
        tasks.put(info, task);
        executor.execute(task);
    }

    public void download(DownloadInfo info, DownloadListener listener) {
        start(info, listener);
    }

    public void addTask(DownloadInfo info, DownloadListener listener) {
        start(info, listener);
    }

    /**
     * 忘掉这个下载的任务和监听器，之后它的回调不再转发
     */
    public synchronized void removeTask(DownloadInfo info) {
        // The task is only forgotten here; its later callbacks find no listener and are skipped.
        tasks.remove(info);
        listeners.remove(info);
    }

    public void removeDownload(DownloadInfo info) {
        removeTask(info);
    }

    /**
     * The lock is held only for the lookup. Listeners are called outside it, so a listener may
     * call start or removeTask from a callback.
     */
    private synchronized DownloadListener listenerOf(DownloadInfo info) {
        return listeners.get(info);
    }

    /**
     * 任务结束：任务和监听器都移除，返回监听器
     */
    private synchronized DownloadListener takeListener(DownloadInfo info) {
        tasks.remove(info);
        return listeners.remove(info);
    }

    void onDownloadStart(DownloadInfo info) {
        DownloadListener l = listenerOf(info);
        if (l != null) {
            l.onDownloadStart(info);
        }
    }

    void onDownloadPaused(DownloadInfo info) {
        DownloadListener l = listenerOf(info);
        if (l != null) {
            l.onDownloadPaused(info);
        }
    }

    /**
     * 暂停等待被打断，任务仍处于暂停
     */
    void onDownloadInterrupted(DownloadInfo info) {
        onDownloadPaused(info);
    }

    void onProgressUpdate(DownloadInfo info) {
        DownloadListener l = listenerOf(info);
        if (l != null) {
            l.onDownloadUpdated(info);
        }
    }

    void onDownloadCancelled(DownloadInfo info) {
        DownloadListener l = takeListener(info);
        if (l != null) {
            l.onDownloadCanceled(info);
        }
    }

    void onDownloadFinished(DownloadInfo info) {
        DownloadListener l = takeListener(info);
        if (l != null) {
            l.onDownloadSuccessed(info);
        }
    }

    void onDownloadFailed(DownloadInfo info) {
        DownloadListener l = takeListener(info);
        if (l != null) {
            l.onDownloadFailed(info);
        }
    }

    /**
     * 下载配置：失败重试次数和保存目录
     */
    public static class Config {
        private int maxRetryCount = 3;
        private String downloadDir;

        public int getMaxRetryCount() {
            return maxRetryCount;
        }

        public String getDownloadDir() {
            // Resolved from FileUtil.getFilePath on the first request and cached after that.
            if (downloadDir == null) {
                downloadDir = FileUtil.getFilePath();
            }
            return downloadDir;
        }
    }
}
