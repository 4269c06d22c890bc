/*
 * Presents a grid of recommended users that can carry a banner slider as its header row.
 * onCreateView picks one or two columns from the current user's sex value, then asks the presenter
 * for banners and users. showBanners fills the slider and hands the header to the adapter, and
 * onUsersLoaded redraws the rows. Row, chat and audio taps arrive through BannerStateView
 * callbacks. The audio path passes a RECORD_AUDIO permission check, and pendingIndex carries the
 * tapped index until the grant comes back.
 */
package com.tordavel.app.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseNetView;
import com.app.util.MLog;
import com.app.util.Util;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DiscoverySliderView;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.activity.UserTransitionListActivity;
import com.tordavel.app.adapter.RecommendAdapter2;
import com.tordavel.app.presenter.UserListPresenter3;
import com.tordavel.app.util.SpacingItemDecoration;
import com.tordavel.app.view.BannerStateView;

import java.util.List;

public class RecommendFragment2 extends BaseNetView implements BannerStateView {
    private SliderLayout sliderLayout;
    private UserListPresenter3 presenter;

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecommendAdapter2 adapter;
    private View headerView;

    /**
     * Index of the user whose audio request is waiting on the permission result;
     * onPermissionsGranted reads it.
     */
    private int pendingIndex;
    private GridLayoutManager layoutManager;
    /**
     * Only the header row spans every column. With one column this changes nothing, and with two
     * each user cell takes half a row.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // the header takes the whole row
            if (adapter.isHeader(position)) {
                return layoutManager.getSpanCount();
            }

            return 1;
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refreshUsers();
        }

        @Override
        public void onLoading() {
            presenter.loadMoreUsers();
        }
    };

    private com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener bannerClickListener = new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView baseSliderView) {
            String url = baseSliderView.e();
            // The URL is opened through the presenter's app controller settings API, not by the
            // fragment itself.
            presenter.getAppController().getSettingsApi().openUrl(url);

            MLog.i("applog", "点击位置:" + baseSliderView.d());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recommend, null);
        setRootView(rootView);

        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // A sex value of 0 gives one column and any other value gives two; for example, sex 1
        // gives a span count of 2. The manager is kept in a field so spanSizeLookup and initData
        // can reach it.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), presenter.getCurrentUser().getSex() == 0 ? 1 : 2));
        MLog.i("applog", "当前性别:" + presenter.getCurrentUser().getSex());
        adapter = new RecommendAdapter2(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        // Inflated against the RecyclerView with attachToRoot false, so it gets RecyclerView
        // layout params but appears only once showBanners passes it to the adapter.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_header, recyclerView, false);
        sliderLayout = (SliderLayout) headerView.findViewById(R.id.slider);

        // Banners and users are requested separately, so either callback may arrive first.
        presenter.loadBanners();
        presenter.refreshUsers();

        return rootView;
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(refreshListener);
        // Set here because layoutManager only exists after onCreateView has run.
        layoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    @Override
    public void showBanners(List<Banner> banners) {
        // Existing slides are cleared first so a repeated banner load does not stack new slides on
        // the old ones.
        sliderLayout.removeAllSliders();
        if (banners.size() > 0) {
            headerView.setVisibility(View.VISIBLE);
            adapter.setHeaderView(headerView);

            // Each banner becomes one slide whose image is stretched with FIT_XY. The loop index
            // and the banner's redirect URL are passed to the slide through a() and b().
            for(int i = 0;i < banners.size();i++){
                com.daimajia.slider.library.SliderTypes.BaseSliderView textSliderView = new DiscoverySliderView(getActivity());
                textSliderView
                        .image(banners.get(i).getImage_url())
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                textSliderView.setOnSliderClickListener(bannerClickListener);
                textSliderView.a(i);
                textSliderView.b(banners.get(i).getRedirect_url());
                sliderLayout.addSlider(textSliderView);
            }
        } else {
            // An empty banner list hides the header, and this call does not hand it to the
            // adapter.
            headerView.setVisibility(View.GONE);
        }

        // Spacing is added only for a sex value of 1. The second argument is 1 when banners exist
        // and 0 otherwise; for example, three banners give SpacingItemDecoration(dip2px(10), 1,
        // 1).
        if (presenter.getCurrentUser().getSex() == 1) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(Util.dip2px(10), banners.size() > 0 ? 1 : 0, 1));
        }
    }

    @Override
    public void onUsersLoaded(boolean isEmpty) {
        // The isEmpty flag is not used here; the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserClick(int index) {
        // When the tapped user has sex 0, the whole user list is stored under "users", the tapped
        // index is marked as selected, and UserTransitionListActivity opens with that list. Any
        // other user opens UserDetailActivity by id.
        User user = presenter.getUser(index);
        if (user.getSex() == 0) {
            presenter.getAppController().putSetting("users", presenter.getUsers());
            presenter.getUserList().setSelectIndex(index);
            openActivityWithForm(UserTransitionListActivity.class, presenter.getUserList());
        } else {
            openActivityWithString(UserDetailActivity.class, user.getId());
        }
    }

    @Override
    public void showChat(int index) {
        openActivityWithString(P2PChatActivity.class, presenter.getUser(index).getId());
    }

    @Override
    public void onRecordAudioRequest(int index) {
        // Stored before the permission check because the grant arrives later in
        // onPermissionsGranted. A fast double tap skips the check but still overwrites the index.
        pendingIndex = index;
        if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
            stopPolling();
        }
    }

    public void stopPolling() {
        // Asks for RECORD_AUDIO under request code 200, with rationale_audio as the rationale
        // resource.
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        checkAndRequestPermissions(200, perms, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Looks up the user saved in pendingIndex and passes its id to setFilter; the request code
        // is not compared here.
        presenter.setFilter(presenter.getUser(pendingIndex).getId());
        MLog.i("applog", "onPermissionsGranted");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        MLog.i("applog", "RecommendFragment requestDataFinish");
        // Both indicators are stopped whichever request finished.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slider's automatic cycling once the fragment is destroyed.
        sliderLayout.stopAutoCycle();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (presenter == null) {
            presenter = new UserListPresenter3(this);
        }

        return presenter;
    }
}
