package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;

/**
 * Receives like, unlike and play results, and supports clear and refresh.
 */
public interface LikePlayView extends NetworkView {

    void onLikeSuccess(Like like);

    void onPlaySuccess(Play play);

    void onUnlikeSuccess(Like like);

    void onFollowed();

    void onCallReceived();
}
