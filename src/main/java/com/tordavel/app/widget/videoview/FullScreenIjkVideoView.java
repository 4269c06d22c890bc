package com.tordavel.app.widget.videoview;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.IjkVideoView;

/**
 * Video view that fills the screen it is put in: an activity's content view, or the root of a
 * dialog's content (setRootView), where it plays behind the dialog's views.
 */
public class FullScreenIjkVideoView extends IjkVideoView {

    public FullScreenIjkVideoView(Context context) {
        super(context);
        // Fills its parent by default, so a plain addView into an activity's content view covers
        // the screen with no further layout params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves this view into root, filling it, below root's other children.
     */
    public void setRootView(ViewGroup root) {
        // A view can have only one parent and addView throws if it already has one, so it is
        // detached from any old parent first.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        // Index 0 makes it the first child, drawn beneath every view root already holds.
        root.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The container holding the video and the controller; views added to it show over the video.
     */
    public FrameLayout getmPlayerContainer() {
        return mPlayerContainer;
    }
}
