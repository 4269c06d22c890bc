package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * User list with banners; detail and call callbacks, both by position.
 */
public interface BannerView extends NetworkView {

    void showBanners(List<Banner> mBanners);

    void refreshAdapter(boolean isEmpty);

    void openUserDetail(int position);

    void checkAudioPermission(int position);
}
