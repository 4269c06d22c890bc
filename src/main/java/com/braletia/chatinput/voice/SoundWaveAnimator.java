/*
 * Cycles an ImageView's background through three left-side or three right-side frames, and leaves
 * it on the last frame when stopped. startAnimation first stops any running cycle. A Timer thread
 * then fires every 500 ms and posts a frame message to a Handler, which applies the frame on the
 * Handler's looper thread. The Timer thread advances the index right after posting. The Handler is
 * built without a Looper argument, so the animator must be created on a thread that has one.
 */
package com.braletia.chatinput.voice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.braletia.chatinput.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Desc 声音播放的动画
 */
public class SoundWaveAnimator {
    private final int frameMsg = 1;
    private final int stopMsg = 100;
    private ImageView icon;
    private int[] leftFrames = new int[]{R.mipmap.icon_sound_left_1, R.mipmap.icon_sound_left_2, R.mipmap.icon_sound_left_3};
    private int[] rightFrames = new int[]{R.mipmap.icon_sound_right_1, R.mipmap.icon_sound_right_2, R.mipmap.icon_sound_right_3};
    private boolean rightSide;

    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Shared between the Timer thread, which advances it, and the Handler, which reads it.
     * startAnimation does not reset it, so a new animation resumes where the last one stopped.
     * With 3 frames it runs 0, 1, 2, 0, which is one full cycle every 1.5 s.
     */
    private int frameIndex = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (icon == null) return;
            if (msg.what == frameMsg) {
                Log.i("sound_anim", "开始播放 index:" + frameIndex);
                icon.setBackgroundResource(
                        rightSide ? rightFrames[frameIndex] : leftFrames[frameIndex]);
            } else if (msg.what == stopMsg) {
                Log.i("sound_anim", "停止播放");
                icon.setBackgroundResource(
                        rightSide ? rightFrames[leftFrames.length - 1] : leftFrames[leftFrames.length - 1]);
                this.removeCallbacks(null);
            }
        }
    };

    public SoundWaveAnimator() {
    }

    public void startAnimation(ImageView iconView, boolean rightSide) {
        stopAnimation();
        icon = iconView;
        this.rightSide = rightSide;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(frameMsg);
                frameIndex = (frameIndex + 1) % leftFrames.length;
            }

        };
        timer = new Timer();
        // A delay of 0 shows the current frame at once, then a new frame every 500 ms until
        // stopAnimation cancels the task and the timer.
        timer.schedule(timerTask, 0, 500);

    }

    public void stopAnimation() {
        if (handler != null)
            handler.sendEmptyMessage(stopMsg);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
