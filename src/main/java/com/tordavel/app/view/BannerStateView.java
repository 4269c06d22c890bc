package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * User list with banners; user, chat and audio-recording callbacks by position.
 */
public interface BannerStateView extends NetworkView {

    void showBanners(List<Banner> mBanners);

    void onUsersLoaded(boolean isEmpty);

    void showChat(int position);

    void onUserClick(int position);

    void onRecordAudioRequest(int position);
}
