package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Banner;

import java.util.List;

/**
 * Banner pager view; its click, select and scroll callbacks all take a page position.
 */
public interface BannerPagerView extends NetworkView {

    void showBanners(List<Banner> mBanners);

    void setLoading(boolean isLoading);

    void onBannerClick(int position);

    void onPageSelected(int position);

    void onPageScrolled(int position);
}
