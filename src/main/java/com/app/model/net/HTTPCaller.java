package com.app.model.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.controller.DataCallback;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.app.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client (OkHttp). Every request carries the common fields (sid, api_version,
 * version_code, the last location fix and the fields set with updateCommonField): in the query of a GET, in the form of
 * a POST. A JSON answer is parsed with fastjson into the protocol class and handed to the
 * DataCallback as dataCallback(httpStatus, result, body): on the main thread, or on the network
 * thread for a DataCallback made with isAsync true. A failure (network, HTTP status above 299,
 * unparsable body) hands over null with HttpResponseHandler's status code (-1 error, -2
 * cancelled). Failed requests are retried and moved to the next server by HttpResponseHandler.
 */
public class HTTPCaller {

    private static final String TAG = "HTTPCaller";
    private static HTTPCaller instance;

    private final OkHttpClient client;
    private final Handler mainHandler;
    /**
     * Fields set with updateCommonField; they replace a built-in field of the same name.
     */
    private final Map<String, String> extraFields = new LinkedHashMap<>();
    /**
     * The app's versionCode, read once from the package.
     */
    private volatile String versionCode;

    /**
     * One client for the whole app, so all calls share OkHttp's connection pool and dispatcher.
     * synchronized so two first callers cannot build two.
     */
    public static synchronized HTTPCaller Instance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    private HTTPCaller() {
        // Writes get the longest limit (60 s); it also bounds the sending of multipart uploads.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Callbacks that are not async are posted to the main looper through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // ---------------------------------------------------------------- common fields

    /**
     * Sets (or with a null value removes) a field sent with every later request, e.g. "lang".
     */
    public void updateCommonField(String key, String value) {
        // A null or empty key is ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Locked because getCommonField reads this map on network threads while callers may change
        // it.
        synchronized (extraFields) {
            if (value == null) {
                extraFields.remove(key);
            } else {
                extraFields.put(key, value);
            }
        }
    }

    /**
     * The fields every request carries; the sid is read at call time, so a new session applies
     * to the next request.
     */
    public List<NameValuePair> getCommonField() {
        // Built-ins go in first and extraFields are added last with putAll. A field set with
        // updateCommonField therefore replaces a built-in of the same name, e.g. "sid".
        Map<String, String> fields = new LinkedHashMap<>();
        RuntimeData runtimeData = RuntimeData.getInstance();
        // No value in the result is ever null. putIfSet drops null and empty values, the location
        // values are always strings, and updateCommonField removes a key on a null value.
        putIfSet(fields, "sid", runtimeData.getSid());
        AppConfig config = runtimeData.getAppConfig();
        if (config != null) {
            putIfSet(fields, "api_version", config.api_version);
        }
        // Read lazily once a context exists; until then version_code is left out. Two threads may
        // both read it, but they store the same value.
        if (versionCode == null && runtimeData.getContext() != null) {
            versionCode = String.valueOf(Util.getVersionCode(runtimeData.getContext()));
        }
        putIfSet(fields, "version_code", versionCode);
        // The last fix of the location service (RuntimeData.updateLocation) tells the server where the user is, for
        // the nearby list and distances.
        com.app.model.protocol.bean.Location location = runtimeData.getLocation();
        // Unlike the other built-ins, latitude and longitude are sent whenever a fix exists, even
        // 0.0.
        if (location != null) {
            fields.put("latitude", String.valueOf(location.getLatitude()));
            fields.put("longitude", String.valueOf(location.getLongitude()));
        }
        synchronized (extraFields) {
            fields.putAll(extraFields);
        }
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            list.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * The common fields as a URL-encoded query string ("sid=...&api_version=...").
     */
    public String getCommonFieldString() {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : getCommonField()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are URL-encoded as UTF-8, so a space becomes '+', e.g. "a b" gives
            // "a+b".
            sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
        return sb.toString();
    }

    private static void putIfSet(Map<String, String> fields, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            fields.put(key, value);
        }
    }

    private static String encode(String text) {
        try {
            // Every Java platform must support UTF-8, so the catch is not reached in practice.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private String withCommonQuery(String url) {
        String query = getCommonFieldString();
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        // Example: "/list?page=2" becomes "/list?page=2&sid=..."; a url without '?' gets '?'
        // instead.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    // ---------------------------------------------------------------- asynchronous calls

    public <T> void get(Class<T> clazz, String url, DataCallback<T> callback) {
        get(clazz, url, callback, true);
    }

    /**
     * @param retry false: a request that failed after reaching the network is not sent again
     *              (only an unknown host still moves to the next server)
     */
    public <T> void get(Class<T> clazz, String url, DataCallback<T> callback, boolean retry) {
        ProtocolHandler<T> handler = new ProtocolHandler<>(clazz, callback, retry);
        Request.Builder builder;
        try {
            // withCommonQuery runs inside the try: a malformed url throws from Request.Builder.url
            // and reaches the callback as a failure instead of escaping.
            builder = new Request.Builder().url(withCommonQuery(url)).get();
        } catch (RuntimeException e) {
            handler.rejected(url, e);
            return;
        }
        // Logs the url without the common query, so the sid is not written here.
        MLog.i(TAG, "GET " + url);
        execute(builder, null, handler);
    }

    public <T> void post(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        post(clazz, url, params, callback, true);
    }

    /**
     * Form post (application/x-www-form-urlencoded) of params plus the common fields.
     *
     * @param retry see {@link #get(Class, String, DataCallback, boolean)}
     */
    public <T> void post(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback,
                         boolean retry) {
        ProtocolHandler<T> handler = new ProtocolHandler<>(clazz, callback, retry);
        Request.Builder builder;
        try {
            // For a POST the common fields go into the body, not the url (see formBody).
            builder = new Request.Builder().url(url).post(formBody(params));
        } catch (RuntimeException e) {
            handler.rejected(url, e);
            return;
        }
        MLog.i(TAG, "POST " + url + " " + params);
        execute(builder, null, handler);
    }

    /**
     * Multipart post: file pairs are uploaded as files, the other pairs and the common fields as
     * text parts.
     */
    public <T> void postFile(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        // Uploads always run with retry.
        ProtocolHandler<T> handler = new ProtocolHandler<>(clazz, callback, true);
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url).post(multipartBody(params));
        } catch (RuntimeException e) {
            handler.rejected(url, e);
            return;
        }
        MLog.i(TAG, "POST(multipart) " + url + " " + params);
        execute(builder, null, handler);
    }

    /**
     * Sends a prepared request; HttpResponseHandler calls this again for its retries.
     */
    public void execute(Request.Builder builder, Header[] headers, HttpResponseHandler handler) {
        if (headers != null) {
            for (Header header : headers) {
                builder.header(header.getName(), header.getValue());
            }
        }
        // Headers are applied before the builder goes to setRequestCache. header() replaces a
        // value of the same name, so calling execute again with the same builder and headers does
        // not duplicate them.
        handler.setRequestCache(builder, headers);
        Request request = builder.build();
        // The final url, common query included; the handler uses it in its logs and errors.
        handler.url = request.url().toString();
        client.newCall(request).enqueue(handler);
    }

    // ---------------------------------------------------------------- synchronous calls

    /**
     * Blocking GET (not on the main thread); null on any failure.
     */
    public <T> T getSync(Class<T> clazz, String url) {
        try {
            MLog.i(TAG, "GET(sync) " + url);
            return executeSync(clazz, new Request.Builder().url(withCommonQuery(url)).get());
        } catch (RuntimeException e) {
            addError(url, HttpResponseHandler.STATUS_NORMAL_ERROR, String.valueOf(e).getBytes());
            return null;
        }
    }

    /**
     * Blocking form POST (not on the main thread); null on any failure.
     */
    public <T> T postSync(Class<T> clazz, String url, List<NameValuePair> params) {
        try {
            MLog.i(TAG, "POST(sync) " + url + " " + params);
            return executeSync(clazz, new Request.Builder().url(url).post(formBody(params)));
        } catch (RuntimeException e) {
            addError(url, HttpResponseHandler.STATUS_NORMAL_ERROR, String.valueOf(e).getBytes());
            return null;
        }
    }

    /**
     * Like the asynchronous calls, an unknown host or a 503 moves on to the next server, once per
     * server.
     */
    private <T> T executeSync(Class<T> clazz, Request.Builder builder) {
        // Counts server switches. nextServer stops after urlCount of them, so the loop ends even
        // if every server answers 503 or is unknown.
        int hostTries = 0;
        while (true) {
            Request request = builder.build();
            boolean switchHost;
            try {
                Response response = client.newCall(request).execute();
                try {
                    // The body is read before close(). The finally closes the response on every
                    // path, the 503 one included.
                    byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
                    // A 503 switches server without logging. Any other code above 299 is logged
                    // and gives null.
                    if (response.code() == 503) {
                        switchHost = true;
                    } else if (response.code() > 299) {
                        addError(request.url().toString(), response.code(), body);
                        return null;
                    } else {
                        return parse(clazz, body);
                    }
                } finally {
                    response.close();
                }
            } catch (UnknownHostException e) {
                switchHost = true;
            } catch (IOException e) {
                addError(request.url().toString(), HttpResponseHandler.STATUS_NORMAL_ERROR,
                        String.valueOf(e.getMessage()).getBytes());
                return null;
            }
            String next = switchHost ? nextServer(request.url(), hostTries) : null;
            if (next == null) {
                addError(request.url().toString(), HttpResponseHandler.STATUS_NORMAL_ERROR, "no server left".getBytes());
                return null;
            }
            hostTries++;
            // The builder is reused: only the url changes, while method and body stay the same.
            builder.url(next);
        }
    }

    /**
     * Same path and query on the next server of the UrlManager, or null when every server was
     * tried.
     */
    private String nextServer(HttpUrl failed, int triesSoFar) {
        RuntimeData runtimeData = RuntimeData.getInstance();
        // Gives null when there is no UrlManager, every server was already tried, or there is no
        // network to try on.
        if (runtimeData.urlManager == null || triesSoFar >= runtimeData.urlManager.urlCount()
                || !Util.isNetworkAvailable(runtimeData.getContext())) {
            return null;
        }
        // Called for its effect on currentUrl, which is read right after.
        runtimeData.urlManager.getNextUrl(failed.host());
        // encodedPath always begins with '/', so it is appended to currentUrl directly, e.g.
        // currentUrl + "/user/info" + "?sid=1".
        String url = runtimeData.urlManager.currentUrl + failed.encodedPath();
        String query = failed.encodedQuery();
        if (!TextUtils.isEmpty(query)) {
            url += "?" + query;
        }
        return url;
    }

    // ---------------------------------------------------------------- bodies and parsing

    private RequestBody formBody(List<NameValuePair> params) {
        FormBody.Builder form = new FormBody.Builder();
        List<String> names = new ArrayList<>();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Caller pairs come first and win: a common field whose name the caller already
                // sent is skipped. A null caller value goes out as an empty string.
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                names.add(pair.getName());
            }
        }
        for (NameValuePair pair : getCommonField()) {
            if (!names.contains(pair.getName())) {
                // Common-field values are never null here, which FormBody.add requires.
                form.add(pair.getName(), pair.getValue());
            }
        }
        return form.build();
    }

    private RequestBody multipartBody(List<NameValuePair> params) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        List<String> names = new ArrayList<>();
        if (params != null) {
            for (NameValuePair pair : params) {
                // The name is recorded before the file check, so a skipped file still keeps a
                // common field of that name out.
                names.add(pair.getName());
                if (pair.isFile()) {
                    File file = TextUtils.isEmpty(pair.getValue()) ? null : new File(pair.getValue());
                    if (file == null || !file.isFile()) {
                        MLog.e(TAG, "upload file missing: " + pair.getName() + "=" + pair.getValue());
                        // A missing file or empty path drops only that part; the rest of the
                        // request is still sent.
                        continue;
                    }
                    // Content type is guessed from the file name, falling back to
                    // application/octet-stream when unknown.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    // The file is read when the body is written to the network, not here.
                    multipart.addFormDataPart(pair.getName(), file.getName(), RequestBody.create(mediaType, file));
                } else {
                    multipart.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                }
            }
        }
        for (NameValuePair pair : getCommonField()) {
            if (!names.contains(pair.getName())) {
                multipart.addFormDataPart(pair.getName(), pair.getValue());
            }
        }
        return multipart.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Class<T> clazz, byte[] body) {
        // An empty body gives null, just like a parse failure, so callers cannot tell the two
        // apart by the result.
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            String text = new String(body, "UTF-8");
            // For String.class the raw text is returned unparsed.
            if (clazz == String.class) {
                return (T) text;
            }
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            MLog.e(TAG, "cannot parse " + clazz.getSimpleName() + ": " + e);
            return null;
        }
    }

    /**
     * Notes a failed request in the log and in the report log (MLog.getReportLog).
     */
    public void addError(String url, int code, byte[] message) {
        // Decoded with the platform charset (UTF-8 on Android) and cut to 200 chars, e.g. a
        // 5000-char error page logs only its first 200.
        String text = message == null ? "" : new String(message);
        if (text.length() > 200) {
            text = text.substring(0, 200);
        }
        MLog.r(TAG, "request failed " + code + " " + url + " " + text);
    }

    /**
     * Turns the HttpResponseHandler outcome into a parsed protocol object for the DataCallback.
     */
    private class ProtocolHandler<T> extends HttpResponseHandler {
        private final Class<T> clazz;
        private final DataCallback<T> callback;
        private final boolean retry;

        ProtocolHandler(Class<T> clazz, DataCallback<T> callback, boolean retry) {
            this.clazz = clazz;
            this.callback = callback;
            this.retry = retry;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            T result = parse(clazz, responseBody);
            // The full body is logged only while MLog.debug is set.
            if (MLog.debug) {
                MLog.i(TAG, "response " + statusCode + " " + url + " " + (responseBody == null ? "" : new String(responseBody)));
            }
            deliver(statusCode, result, responseBody);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            addError(url, statusCode, responseBody);
            deliver(statusCode, null, responseBody);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // With retry on, or on an unknown host, the base handler decides whether to resend or
            // switch server.
            if (retry || e instanceof UnknownHostException) {
                super.onFailure(call, e);
                return;
            }
            // No resend: the request may already have reached the server.
            String message = e.getMessage();
            // OkHttp reports a cancelled call with the message "Canceled".
            int code = "Canceled".equals(message) ? STATUS_CANCELED : STATUS_NORMAL_ERROR;
            onFailure(code, message == null ? new byte[0] : message.getBytes());
        }

        /**
         * The request could not even be built (bad url).
         */
        void rejected(String badUrl, RuntimeException e) {
            // Set here because execute, which normally sets url, never ran.
            url = badUrl;
            MLog.e(TAG, "bad request " + badUrl + ": " + e);
            onFailure(STATUS_NORMAL_ERROR, String.valueOf(e.getMessage()).getBytes());
        }

        private void deliver(final int code, final T result, final byte[] body) {
            // A null callback means fire-and-forget: the request still runs and failures are still
            // logged.
            if (callback == null) {
                return;
            }
            if (callback.isAsync()) {
                // Async callbacks run on OkHttp's thread. Their exceptions are logged and dropped
                // so they do not propagate out of the network callback.
                try {
                    callback.dataCallback(code, result, body);
                } catch (RuntimeException e) {
                    MLog.e(TAG, "callback failed for " + url + ": " + e);
                }
                return;
            }
            // Otherwise the callback runs later on the main thread, in posting order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.dataCallback(code, result, body);
                }
            });
        }
    }
}
