package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * Banner list view with banner, user and audio-recording callbacks by position.
 */
public interface BannerStateView extends NetworkView {

    void showBanners(List<Banner> mBanners);

    void setLoading(boolean isLoading);

    void onBannerClick(int position);

    void onUserClick(int position);

    void onRecordAudioRequest(int position);
}
