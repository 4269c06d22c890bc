package com.tordavel.app.widget.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Full-screen controller: the cover of TikTokController, and a single tap pauses or resumes the
 * video unless taps are turned off or the player is locked.
 */
public class FullScreenController extends TikTokController {

    private boolean singleTapUp = true;
    private GestureDetector gestureDetector;

    public FullScreenController(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without true on onDown, GestureDetector gets no later events and onSingleTapUp
                // never fires.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // No player is set yet.
                if (mMediaPlayer == null) return false;
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
                return true;
            }
        });
    }

    /**
     * Whether a single tap pauses and resumes the video (on by default).
     */
    public void setSingleTapUp(boolean singleTapUp) {
        this.singleTapUp = singleTapUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With taps off or the player locked, the base controller handles the touch.
        if (!singleTapUp || mIsLocked) return super.onTouchEvent(event);
        // Consumes every touch while taps are on.
        return gestureDetector.onTouchEvent(event);
    }
}
