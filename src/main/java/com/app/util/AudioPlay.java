/*
 * Wraps one MediaPlayer that is reused for each clip. Every play overload records the path and an
 * optional actionCode, resets the player and sets a file path or asset descriptor as the source.
 * play() then prepares asynchronously and starts once preparation finishes. Both completion and
 * errors report the stored path and actionCode to the registered callback. stopPlay clears the
 * actionCode, and onDestroy also releases the player and drops the reference.
 */
package com.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Desc 播放语音
 */

public class AudioPlay implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no follow-up action; the value is passed unchanged to the callback, and stopPlay
     * and onDestroy put it back to -1.
     */
    private int actionCode = -1;//语音播放完后的动作
    private String filePath;
    private AudioPlayCallback callback;

    public AudioPlay() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * The broad catch covers the IOException and IllegalStateException that setDataSource can
     * throw, so a bad path only prints a stack trace.
     */
    public void play(String path, boolean isLoop) {
        filePath = path;
        try {
            reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(isLoop);
            play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * actionCode is stored before delegating so the callback for this clip receives it; plain
     * play(path, isLoop) keeps whatever code is already stored.
     */
    public void play(String path, boolean isLoop, int actionCode) {
        this.actionCode = actionCode;
        play(path, isLoop);
    }

    public void play(Context context, String myFile, boolean isLoop, int actionCode) {
        this.actionCode = actionCode;
        play(context, myFile, isLoop);
    }

    /**
     * reset runs before the null checks, so a null context still stops earlier playback. The asset
     * descriptor's offset and length are passed because the asset can sit inside the APK rather
     * than as a separate file.
     */
    public void play(Context context, String myFile, boolean isLoop) {
        filePath = myFile;
        try {
            reset();
            if (context == null) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }

            AssetFileDescriptor afd = context.getAssets().openFd(myFile);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setLooping(isLoop);
            play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preparation is asynchronous, so start is deferred to the prepared listener instead of being
     * called right after prepareAsync.
     */
    public void play() {
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    private void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void stopPlay() {
        actionCode = -1;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void onDestroy() {
        actionCode = -1;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.onPlayCompletion(filePath, actionCode);
        }
    }

    /**
     * The error is logged only when a callback is set. Returning false lets MediaPlayer go on to
     * call onCompletion as well, which invokes the callback again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            MLog.e("播放出错了：" + what + " " + extra + " " + filePath);
            callback.onPlayCompletion(filePath, actionCode);
        }
        return false;
    }

    public interface AudioPlayCallback {
        void onPlayCompletion(String filePath, int actionCode);
    }


    public void setCallback(AudioPlayCallback callback) {
        this.callback = callback;
    }
}
