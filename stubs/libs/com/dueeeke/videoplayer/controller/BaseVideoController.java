// Stand-in for DKPlayer's BaseVideoController: the overlay view a video view drives with its play state.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.BaseIjkVideoView;

public abstract class BaseVideoController extends FrameLayout {
    /** The video view this controller sits on; set by {@link BaseIjkVideoView#setVideoController}. */
    protected BaseIjkVideoView mMediaPlayer;
    protected boolean mIsLocked;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaPlayer(BaseIjkVideoView mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
    }

    /**
     * Called by the video view on each change of its state (one of the BaseIjkVideoView.STATE_*
     * values); subclasses show or hide their cover and controls here.
     */
    public void setPlayState(int playState) {
    }

    /** A locked controller ignores the user's touches. */
    public void setLocked(boolean locked) {
        this.mIsLocked = locked;
    }
}
