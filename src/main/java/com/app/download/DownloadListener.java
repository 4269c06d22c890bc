/*
 * DownloadManager drops the listener after success, failure or cancel, so one of those three is
 * the last call a listener gets for a download.
 */
package com.app.download;

/**
 * 下载状态的监听器（由DownloadManager回调，运行在下载线程）
 */
public interface DownloadListener {

    void onDownloadStart(DownloadInfo downloadInfo);

    void onDownloadUpdated(DownloadInfo downloadInfo);

    void onDownloadResumed(DownloadInfo downloadInfo);

    void onDownloadPaused(DownloadInfo downloadInfo);

    void onDownloadSuccessed(DownloadInfo downloadInfo);

    void onDownloadFailed(DownloadInfo downloadInfo);

    void onDownloadCanceled(DownloadInfo downloadInfo);
}
