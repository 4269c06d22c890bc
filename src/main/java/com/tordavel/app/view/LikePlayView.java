package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;

/**
 * Receives like, unlike and play results, a follow success and incoming calls.
 */
public interface LikePlayView extends NetworkView {

    void onLikeSuccess(Like like);

    void onPlaySuccess(Play play);

    void onUnlikeSuccess(Like like);

    void onFollowed();

    void onCallReceived();
}
