package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * User list with banners; its row, chat and call callbacks all take a user position.
 */
public interface BannerPagerView extends NetworkView {

    void showBanners(List<Banner> mBanners);

    void showEmpty(boolean isEmpty);

    void openBannerAt(int position);

    void updateItem(int position);

    void checkAudioPermission(int position);
}
