/*
 * Streams an OkHttp response body into a local file while reporting progress, and routes the
 * outcome to the inherited onSuccess, onFailure and onProgress callbacks. The constructors fix the
 * target file and may delete an existing copy. The cancel flags are read by onResponse during and
 * after the copy loop, so a cancelled download stops writing, reports neither success nor failure,
 * and can remove the partial file. Status codes above 299 go to onFailure with the body bytes.
 */
package com.app.model.net;

import android.text.TextUtils;

import com.app.util.MLog;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Headers;

/**
 * 文件下载Handler
 */
public abstract  class DownloadFileHandler extends HttpResponseHandler{
    /**
     * Target of the copy; stays null when the path-based constructor gets an empty path.
     */
    private File file;
    /**
     * Checked after each chunk is read, so cancel() takes effect between chunks of at most 20480
     * bytes.
     */
    private boolean isCancel = false;
    private boolean isDelete = false;
    private ProgressUIListener progressUIListener = null;
    /**
     * When true the output stream opens in append mode, so a 206 partial response extends earlier
     * content instead of overwriting it.
     */
    public boolean isAppend = false;

    /**
     * 构造函数
     */
    public DownloadFileHandler(File file, boolean isAppend) {
        super();
        this.file = file;
        // Without append, old content is removed up front so the copy starts from an empty file.
        if (!isAppend) {
            if (this.file.exists()) {
                this.file.delete();
            }
        }
        this.isAppend = isAppend;
    }

    /**
     * This form never appends, because isAppend keeps its default of false.
     */
    public DownloadFileHandler(String filePath, ProgressUIListener progressUIListener) {
        super();
        if (!TextUtils.isEmpty(filePath)) {
            this.file = new File(filePath);
            this.file.delete();
        }
        this.progressUIListener = progressUIListener;
    }



    /**
     * 获取下载文件
     */
    public File getFile() {
        return file;
    }

    public long getFileLength() {
        return file.length();
    }

    /**
     * 取消下载
     * @param isDelete 是否删除已下载的文件
     */
    public void cancel(boolean isDelete) {
        // isDelete only matters together with isCancel; the finally block in onResponse deletes
        // the file when both are set.
        isCancel = true;
        this.isDelete = isDelete;
    }

    public void cancel() {
        isCancel = true;
    }

    @Override
    public void onResponse(Call call, Response t) throws IOException {
        if (isCancel) {
            return;
        }
        // Any status over 299 is a failure, and its body is passed on to onFailure as bytes.
        if (t.code() > 299) {
            this.onFailure(t.code(), t.body().bytes());
            return;
        }
        switch (t.code()) {
            case 206:
            case 200:
            	ResponseBody responseBody = null;
                InputStream is = null;
                byte[] data = new byte[20480];
                FileOutputStream fileOutputStream = null;
                try {
                    if (progressUIListener == null) {
                        // With no listener supplied, progress is forwarded to onProgress, whose
                        // argument order puts the total first and the bytes so far second.
                        progressUIListener = new ProgressUIListener() {
                            @Override
                            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                                DownloadFileHandler.this.onProgress(totalBytes, numBytes, speed, percent);
                            }
                        };
                    }
                    responseBody = ProgressHelper.withProgress(t.body(), progressUIListener);
                	fileOutputStream = new FileOutputStream(file, isAppend);
                    is = responseBody.byteStream();

					int offset = 0;
					while (offset != -1) {
						// read returns -1 at end of stream; a 30000-byte body might arrive as
						// reads of 20480 and 9520, then -1.
						offset = is.read(data);
						if (offset == -1 || isCancel) {
							break;
						}
						fileOutputStream.write(data, 0, offset);
					}
					// Only a completed 200 or 206 leaves the switch through this break and reaches
					// onSuccess below; a failure instead falls through to the return after
					// finally.
					break;
                }catch (Exception e){
                    // A read error after cancel is expected, so no failure is reported for it.
                    if(isCancel){
                        return;
                    }
                    onFailure(t.code(), e.getLocalizedMessage().getBytes());
                    e.printStackTrace();
                }finally {
					// Runs after success, failure or cancel alike, but deletes the file only on a
					// cancel that asked for deletion.
					if (isCancel && isDelete) {
						try {
							file.delete();
						} catch (Exception e) {
							if(MLog.debug){
								e.printStackTrace();
							}
						}
					}
                    if (fileOutputStream != null) {
                        try {
                        	fileOutputStream.close();
                        } catch (Exception e) {
                            if(MLog.debug){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return;
            // Other codes at or below 299, such as 204, skip the copy and report success with a
            // null body.
            default:
                break;
        }
        if (!isCancel) {
			Headers headers = t.headers();
			onSuccess(t.code(), getHeaders(headers), null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call reports no failure.
        if(isCancel){

        }else{
            super.onFailure(call, e);
        }
    }

}
