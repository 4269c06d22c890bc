// Stand-in for coreprogress' ProgressHelper: wraps an okhttp ResponseBody so reading it reports progress.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressHelper {

    private ProgressHelper() {
    }

    /**
     * Returns a body with the same type and length as {@code body} whose source counts the bytes
     * read and posts each step to {@code listener} on the main thread.
     */
    public static ResponseBody withProgress(final ResponseBody body, final ProgressUIListener listener) {
        if (body == null || listener == null) {
            return body;
        }
        return new ProgressResponseBody(body, listener);
    }

    private static final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressUIListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressUIListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long readSoFar = 0;
                    private long startTime = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        if (startTime == 0) {
                            startTime = SystemClock.elapsedRealtime();
                        }
                        long read = super.read(sink, byteCount);
                        if (read > 0) {
                            readSoFar += read;
                            // Only progress steps are reported here. The library's
                            // ProgressUIListener also has start and finish callbacks, which this
                            // stub does not have or call.
                            report(readSoFar, startTime);
                        }
                        return read;
                    }
                });
            }
            return source;
        }

        private void report(final long numBytes, long startTime) {
            final long total = contentLength();
            final float percent = total > 0 ? numBytes / (float) total : 0f;
            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
            final float speed = numBytes / (float) elapsed;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUIProgressChanged(numBytes, total, percent, speed);
                }
            });
        }

        @Override
        public void close() {
            body.close();
        }
    }
}
