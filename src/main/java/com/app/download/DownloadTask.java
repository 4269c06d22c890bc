/*
 * Runnable that downloads one DownloadInfo over HTTP into a file, resuming from its downloaded
 * byte count with a Range request. Each attempt opens the file and the connection, streams data in
 * 10 KB reads and reports start, progress, pause, finish, cancel and failure to the
 * DownloadManager. IOExceptions are retried on the same URL up to the manager's retry limit, then
 * on the next mirror, until the mirrors run out. Pause and cancel are volatile flags read by the
 * copy loop, and a paused task waits on its own monitor.
 */
package com.app.download;

import android.text.TextUtils;

import com.app.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载的任务
 */
public class DownloadTask implements Runnable {

    // 取消标记
    private volatile boolean cancelled;

    // 暂停标记
    private volatile boolean paused;

    // 下载监听器
    private DownloadManager listener;

    // 当前的要下载的对象
    private DownloadInfo info;

    // 重试的次数
    private int retryCount;

    // 当前下载好的文件的路径
    private String filePath;

    /**
     * The retry count starts at 0 and carries across attempts until a mirror switch resets it.
     */
    DownloadTask(DownloadManager listener, DownloadInfo info) {
        this.listener = listener;
        this.info = info;
        this.retryCount = 0;
    }

    @Override
    public void run() {
        // Each pass is one attempt; it returns on finish, cancel or final failure and loops again
        // on a retriable IOException.
        while (true) {
            RandomAccessFile file = null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                // 打开文件
                file = openFile();
                conn = openConnection2();
                conn.connect();
                if (info.getDownloadedBytes() != 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The server sent the whole file, so writing starts again from the beginning.
                    info.setDownloadedBytes(0);
                    file.setLength(0);
                    file.seek(0);
                }
                // 要下载的文件的路径
                info.setFilePath(filePath);
                // Length and content type are taken only when still unset; getContentLength gives
                // -1 when the server reports no length.
                if (info.getTotalBytes() == 0) {
                    info.setTotalBytes(conn.getContentLength());
                }
                if (TextUtils.isEmpty(info.getContentType())) {
                    info.setContentType(conn.getContentType());
                }
                info.setPriority(2);
                listener.onDownloadStart(info);
                inputStream = conn.getInputStream();
                byte[] buffer = new byte[1024 * 10];
                // savedTraffic counts bytes from file position 0, so after a resume at 5000 bytes
                // the first report comes once the count passes 5000 plus 102400.
                long savedTraffic = info.getDownloadedBytes();
                int readCount = 0;
                long lastTraffic = savedTraffic;
                long predicateSpeed;
                long startTime = System.currentTimeMillis();
                // cancelled is checked before each read, so a cancel takes effect once the current
                // read returns.
                while (!cancelled && (readCount = inputStream.read(buffer)) != -1) {
                    // Only a notify on this task object wakes it; paused is rechecked after each
                    // wake, and an interrupt is reported but does not end the pause.
                    while (paused) {
                        listener.onDownloadPaused(info);
                        synchronized (this) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                listener.onDownloadInterrupted(info);
                            }
                        }
                    }
                    file.write(buffer, 0, readCount);
                    savedTraffic += readCount;
                    // Progress is published only after more than 102400 bytes since the last
                    // report; speed is bytes per second, so 204800 bytes in 500 ms gives 409600.
                    if (savedTraffic - lastTraffic > 1024 * 100) {
                        // 至少按 1 毫秒计算，避免除以零
                        predicateSpeed = (savedTraffic - lastTraffic) * 1000 / Math.max(1L, System.currentTimeMillis() - startTime);
                        startTime = System.currentTimeMillis();
                        info.setSpeed(predicateSpeed);
                        info.setDownloadedBytes(savedTraffic);
                        listener.onProgressUpdate(info);
                        lastTraffic = savedTraffic;
                    }
                }
                // The final report covers the tail since the last report and is sent before either
                // the cancel or the finish callback.
                info.setDownloadedBytes(savedTraffic);
                predicateSpeed = (savedTraffic - lastTraffic) * 1000 / Math.max(1L, System.currentTimeMillis() - startTime);
                startTime = System.currentTimeMillis();
                info.setSpeed(predicateSpeed);
                listener.onProgressUpdate(info);
                if (cancelled) {
                    listener.onDownloadCancelled(info);
                } else {
                    listener.onDownloadFinished(info);
                }
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;

            } catch (IOException e) {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
                // With a max retry count of 3 a URL is tried five times: the first four failures
                // raise retryCount from 0 to 4, and the fifth finds 4 > 3 and moves to the next
                // mirror with the count reset. Failure is reported only once nextMirror returns an
                // empty string.
                if (retryCount > listener.getConfig().getMaxRetryCount()) {
                    if (TextUtils.isEmpty(info.nextMirror())) {
                        listener.onDownloadFailed(info);
                        return;
                    } else {
                        retryCount = 0;
                        continue;
                    }

                } else {
                    // A retry resumes at info's downloaded count, which changes only at progress
                    // reports, so bytes written after the last report are fetched again and
                    // written over the same spot.
                    retryCount++;
                    continue;
                }
            } finally {
                // Runs on return and on continue, so each attempt closes its stream and connection
                // before the next one starts.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private RandomAccessFile openFile() throws IOException {
        String fileName = FileUtil.getFileNameByUrl(info.getCurrentUrl());
        // The file name comes from the first URL; later attempts, including mirrors with another
        // name, keep writing to that same file at downloadedBytes.
        File target = filePath != null ? new File(filePath) : new File(listener.getConfig().getDownloadDir(), fileName);
        // Missing parent folders are created; if that fails, the IOException is retried by run
        // like a network error.
        if (!target.getParentFile().isDirectory()) {
            if (!target.getParentFile().mkdirs()) {
                throw new IOException("cannot create download folder");
            }
        }
        target.exists();
        filePath = target.getAbsolutePath();
        // rw mode creates the file if absent; seeking to the downloaded count makes a resume write
        // right after the data already saved.
        RandomAccessFile file = new RandomAccessFile(target, "rw");
        if (info.getDownloadedBytes() != 0) {
            file.seek(info.getDownloadedBytes());
        }
        return file;
    }


    /**
     * Both timeouts are 30 seconds, so a stalled connect or read ends in an IOException and goes
     * through the retry path.
     */
    private HttpURLConnection openConnection2() throws IOException {
        URL url = new URL(info.getCurrentUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        conn.setUseCaches(true);

        // With 5000 bytes saved the header is bytes=5000-, asking for everything from offset 5000;
        // a fresh download sends no Range header.
        if (info.getDownloadedBytes() != 0) {
            String range = "bytes=" + info.getDownloadedBytes() + "-";
            conn.setRequestProperty("Range", range);
        }

        return conn;
    }

}
