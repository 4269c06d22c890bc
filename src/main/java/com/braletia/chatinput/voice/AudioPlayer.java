package com.braletia.chatinput.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

/**
 * Plays one voice clip at a time (a local file or a URL) with MediaPlayer, animating the message's
 * sound icon while it plays. Playing the clip that is already playing stops it.
 */
public class AudioPlayer {

    private PlayerCallback callback;
    private MediaPlayer mediaPlayer;
    private String playingPath;
    private SoundWaveAnimator animator = new SoundWaveAnimator();

    public AudioPlayer() {
    }

    public AudioPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * @param voiceView the message's sound icon to animate, or null
     * @param isSelf    whether the message is the user's own (the icon faces the other way)
     */
    public void play(Context context, final String path, final ImageView voiceView, final boolean isSelf) {
        if (mediaPlayer != null && TextUtils.equals(path, playingPath)) {
            stop();
            return;
        }
        stop();
        playingPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                mp.start();
                if (voiceView != null) animator.startAnimation(voiceView, isSelf);
                if (callback != null) callback.onPlayStart();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                stop();
                if (callback != null) callback.onPlayComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                stop();
                if (callback != null) callback.onPlayError(path);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("sound_anim", "cannot play " + path, e);
            stop();
            if (callback != null) callback.onPlayError(path);
        }
    }

    /**
     * Stops the clip playing, if any.
     */
    public void stop() {
        animator.stopAnimation();
        playingPath = null;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.reset();
            player.release();
        }
    }

    public void release() {
        stop();
    }

    public interface PlayerCallback {
        void onPlayStart();

        void onPlayError(String key);

        void onPlayComplete();
    }
}
