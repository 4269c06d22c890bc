// Stand-in for coreprogress' ProgressUIListener: receives download progress on the main thread.
package io.github.lizhangqu.coreprogress;

/**
 * Progress callback whose calls arrive on the main (UI) thread.
 */
public abstract class ProgressUIListener {

    /**
     * @param numBytes   bytes read so far
     * @param totalBytes content length, or -1 when unknown
     * @param percent    numBytes / totalBytes (0..1), 0 when the length is unknown
     * @param speed      bytes per millisecond since the first read
     */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
