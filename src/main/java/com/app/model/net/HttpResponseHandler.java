/*
 * Hands the results of an OkHttp call to subclass hooks, retrying failures before it gives up. An
 * IOException other than UnknownHostException is retried on the same request up to three times,
 * one second apart. After that, and right away for unknown hosts or a 503 response, the request is
 * resent against the next base host from the url manager, while the network is up and hosts
 * remain. Retries rebuild the call from the builder and headers stored by setRequestCache, so that
 * call must come before the request is executed. When retries run out, isFail is set and
 * onFailure(int, byte[]) gets a status code; a response is delivered at most once.
 */
package com.app.model.net;

import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.app.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpResponseHandler implements Callback {
    /**
     * Status codes passed to onFailure(int, byte[]): -1 for a plain failure, -2 when the exception
     * message is exactly "Canceled", -3 from haveProxy.
     */
    public static final int STATUS_NORMAL_ERROR = -1;
    public static final int STATUS_CANCELED = -2;
    public static final int STATUS_HAVE_PROXY = -3;

    /**
     * Chosen at construction; true sends a successful body to onStream as a stream instead of
     * reading it into bytes.
     */
    private boolean isStream = false;
    /**
     * Set once every retry has been used, so a later onResponse for the same handler is ignored.
     */
    private boolean isFail = false;
    /**
     * Set on the first response that gets past the 503 check, so a second response is dropped.
     */
    private boolean isSuccess = false;

    private Request.Builder requestBuilder = null;
    private Header[] headers = null;
    /**
     * Same-host retries used so far, capped at 3; it is never reset, so after a host switch
     * further failures go straight to changeHost.
     */
    private int tryTimes = 0;
    /**
     * Host switches used so far, capped by urlManager.urlCount().
     */
    private int tryUrlTimes = 0;

    /**
     * Rebuilt on each host switch and used in the 503 error message.
     */
    protected String url = null;

    public HttpResponseHandler() {
    }

    public HttpResponseHandler(boolean isStream) {
        this.isStream = isStream;
    }

    public void haveProxy() {
        onFailure(STATUS_HAVE_PROXY, "have proxy".getBytes());
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public void onFailure(int statusCode, byte[] responseBody) {
    }

    public void onStream(int statusCode, InputStream inputStream) {
    }

    public void onProgress(long contentLength, long number, float speed,
                           float percent) {
    }

    public void setRequestCache(Request.Builder requestBuilder, Header[] headers) {
        this.requestBuilder = requestBuilder;
        this.headers = headers;
    }

    /**
     * Returns true only when the request was resent to another host. With no network it returns
     * false without recording anything. Otherwise it records the error first, so the record is
     * made even when no hosts remain. The new url is currentUrl plus the old path, plus "?" and
     * the old query when there is one: path "/a/b" and query "p=1" give currentUrl + "/a/b?p=1".
     */
    private boolean changeHost(Call call, IOException e) {
        boolean result = Util.isNetworkAvailable(RuntimeData.getInstance().getContext());
        if (!result) {
            MLog.i("网络不可用，不切换域名");
            return false;
        }
        String errorMessage = e.getMessage();
        HTTPCaller.Instance().addError(call.request().url().toString(), -1,
                errorMessage == null ? new byte[0] : errorMessage.getBytes());
        if (tryUrlTimes < RuntimeData.getInstance().urlManager.urlCount()) {
            tryUrlTimes++;
            HttpUrl url_old = call.request().url();
            String oldHost = url_old.host();
            // The code reads currentUrl right after this call, so the call is expected to move
            // currentUrl past the failing host.
            RuntimeData.getInstance().urlManager.getNextUrl(oldHost);
            MLog.e("域名出错了,老域名:" + oldHost + " 重试域名:" + RuntimeData.getInstance().urlManager.currentUrl);
            url = RuntimeData.getInstance().urlManager.currentUrl + url_old.uri().getPath();
            String url_params = url_old.uri().getQuery();
            if (!TextUtils.isEmpty(url_params)) {
                url = url + "?" + url_params;
            }
            requestBuilder.url(url);
            // Passes this same handler, so both retry counters carry over to the new attempt.
            HTTPCaller.Instance().execute(requestBuilder, headers, this);
            return true;
        }
        return false;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        MLog.i("dev", "HttpResponseHandler onFailure");
        if (e instanceof UnknownHostException) {
            if (changeHost(call, e)) {
                return;
            }
        } else {
            if (tryTimes < 3) {
                if (MLog.debug) {
                    e.printStackTrace();
                }
                try {
                    // Blocks the thread that delivered the callback for one second before the
                    // retry.
                    Thread.sleep(1000);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                tryTimes++;
                MLog.e("http 出错了，重试:" + tryTimes);
                HTTPCaller.Instance().execute(requestBuilder, headers, HttpResponseHandler.this);
                return;
            }
            if (changeHost(call, e)) {
                return;
            }
        }
        // Marks the handler as failed and cancels the call before the subclass is told, so a late
        // onResponse does nothing.
        isFail = true;
        if (call != null)
            call.cancel();
        if (e == null) {
            onFailure(-1, new byte[0]);
        } else {
            byte[] body = null;
            int code = STATUS_NORMAL_ERROR;
            if (e.getMessage() != null) {
                String str = e.getMessage();
                body = str.getBytes();
                if (str.equals("Canceled")) {
                    code = STATUS_CANCELED;
                }
            } else {
                body = new byte[0];
            }
            onFailure(code, body);
        }
    }

    @Override
    public synchronized void onResponse(Call call, Response response) throws IOException {

        // A 503 is treated like an unknown host. If no switch happens, it falls through and, being
        // above 299, reaches onFailure with its body.
        if (response.code() == 503) {
            UnknownHostException e = new UnknownHostException(url + ": unknown error");
            if (changeHost(call, e)) {
                return;
            }
        }
        if (isFail) {
            return;
        }

        if (isSuccess) {
            return;
        }
        isSuccess = true;
        int statusCode = response.code();
        if (isStream) {
            // In stream mode a 200 first gets onSuccess with null headers and body, then onStream.
            // Other 2xx codes get only onStream, and codes above 299 get onFailure with a null
            // body.
            if (statusCode == 200)
                onSuccess(statusCode, null, null);
            if (statusCode > 299) {
                onFailure(response.code(), null);
            } else {
                onStream(statusCode, response.body().byteStream());
            }
        } else {
            // Reads the whole body before the status is checked, so error responses also pass
            // their body to onFailure.
            byte[] responseBody = response.body().bytes();
            Header[] headers = null;
            if (statusCode > 299) {
                onFailure(response.code(), responseBody);
            } else {
                headers = getHeaders(response.headers());
                onSuccess(statusCode, headers, responseBody);
            }
        }
    }

    /**
     * Copies every name/value pair in order; repeated header names stay as separate entries.
     */
    protected Header[] getHeaders(Headers headers) {
        Header[] result = new Header[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            result[i] = new Header(headers.name(i), headers.value(i));
        }
        return result;
    }

}
