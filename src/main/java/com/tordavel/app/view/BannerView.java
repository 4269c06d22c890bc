package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * Banner list view with click and page-selected callbacks, both by position.
 */
public interface BannerView extends NetworkView {

    void showBanners(List<Banner> mBanners);

    void refreshAdapter(boolean isEmpty);

    void openUserDetail(int position);

    void checkAudioPermission(int position);
}
