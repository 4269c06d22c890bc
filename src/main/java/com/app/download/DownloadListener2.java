/*
 * Single callback through which a download's updated DownloadInfo is delivered.
 */
package com.app.download;

/**
 * 下载的监听器
 */
public interface DownloadListener2 {

    public void onDownloadUpdate(DownloadInfo downloadInfo);
}
