/*
 * Serializable record of one download: source and mirror URLs, target file, byte counts, speed,
 * priority, and pause and hidden flags. DownloadTask reads and updates it while transferring and
 * switches URLs through nextMirror. Equality and hashing rest on the current URL plus the name,
 * with the file path also compared when known.
 */
package com.app.download;

import java.io.Serializable;
import java.util.List;

/**
 * 下载的对象的实体类
 */
public class DownloadInfo implements Serializable {

    // 资源下载的URL地址
    private String url;

    // 名称
    private String name;

    // 当前下载的URL地址
    private String currentUrl;

    // 文件名
    private String fileName;

    // 文件类型
    private String contentType;

    // 下载文件的保存路径
    private String filePath;

    // 任务的Id
    private int taskId = -1;

    // 任务的Id计数器
    private static int taskIdCounter = -1;

    // 当前下载线程的数量
    private int threadCount = -1;

    // 已下载的字节数
    private long downloadedBytes = 0;

    // 下载的文件的长度
    private long totalBytes = 0;

    // 下载的速度
    private long speed = 0;

    // 下载的优先级
    private int priority = 1;

    // 当前下载是否暂停的标识
    private boolean paused = false;

    // 是否隐藏
    private boolean hidden = false;

    // 备用的下载地址列表
    private List<String> mirrorUrls;

    /**
     * Repeats the field defaults: nothing downloaded, unknown length, priority 1.
     */
    public DownloadInfo() {
        this.downloadedBytes = 0;
        this.totalBytes = 0;
        this.priority = 1;
    }

    /**
     * When this object has both a name and a file path, equality needs name, current URL and file
     * path to match; otherwise only the current URL is compared. currentUrl is dereferenced
     * directly, so it must be set on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DownloadInfo)) {
            return false;
        }

        DownloadInfo info = (DownloadInfo) o;
        if (this.name != null && this.filePath != null) {
            return this.name.equals(info.name) && this.currentUrl.equals(info.currentUrl) && this.filePath.equals(info.filePath);
        }
        return this.currentUrl.equals(info.currentUrl);
    }

    /**
     * Sums the current URL's hash with the name's hash, using 0 for a null name; currentUrl must
     * be non-null.
     */
    @Override
    public int hashCode() {
        return currentUrl.hashCode() + (name == null ? 0 : name.hashCode());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Assigns an id lazily from a counter shared by all instances: the first object asked gets 0,
     * the next gets 1, and later calls on the same object return the same id. The counter is
     * static and lives only in memory, so numbering starts again in a new process.
     */
    public int getTaskId() {
        if (this.taskId == -1) {
            taskIdCounter++;
            this.taskId = taskIdCounter;
        }
        return this.taskId;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Takes mirrors from the end of the list, removes the one taken and makes it the current URL.
     * With mirrors [a, b] the first call returns b, the next returns a, and the third returns an
     * empty string with currentUrl left as a. A null or empty list also gives an empty string.
     */
    public String nextMirror() {
        String v = "";
        if (this.mirrorUrls != null && mirrorUrls.size() > 0) {
            int pos = mirrorUrls.size() - 1;
            v = mirrorUrls.get(pos);
            mirrorUrls.remove(pos);
            this.currentUrl = v;
        }
        return v;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns the field as it stands, starting from -1.
     */
    public int getThreadCount() {
        return threadCount;
    }
}
