package com.tordavel.app.widget.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;

/**
 * Controller of the swipeable video pages: a cover image, loaded by the caller, that stays over
 * the video until it plays and comes back when the player is released or fails.
 */
public class TikTokController extends BaseVideoController {

    private ImageView thumb;

    public TikTokController(@NonNull Context context) {
        super(context);
        thumb = new ImageView(context);
        // Fills the page and crops the image rather than letterboxing it.
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getThumb() {
        return thumb;
    }

    @Override
    public void setPlayState(int playState) {
        // The base controller updates its state first.
        super.setPlayState(playState);
        switch (playState) {
            case BaseIjkVideoView.STATE_PLAYING:
            case BaseIjkVideoView.STATE_PAUSED:
                // Paused keeps the cover hidden, so the paused frame stays visible.
                thumb.setVisibility(GONE);
                break;
            // Other states, such as preparing or buffering, leave the cover as it is.
            case BaseIjkVideoView.STATE_IDLE:
            case BaseIjkVideoView.STATE_ERROR:
                thumb.setVisibility(VISIBLE);
                break;
        }
    }
}
