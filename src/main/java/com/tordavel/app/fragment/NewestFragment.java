/*
 * Shows a pull-to-refresh grid of users under an optional banner slider header, with all data
 * loading and user lookups handled by a VoiceHomePresenter. onCreateView builds the grid and
 * adapter, then asks the presenter for banners and the first page. The presenter answers through
 * this view's callbacks: showBanners fills the header, and requestDataFinish ends the refresh or
 * loading indicator. Taps on a user open a list, a detail page or a chat screen. The voice action
 * first records the tapped index, then requests RECORD_AUDIO, and fetches the voice dialog for
 * that user once the permission is granted.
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

import com.app.ui.BaseNetView;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.util.MLog;
import com.app.util.Util;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DiscoverySliderView;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.RecommendAdapter2;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.activity.UserTransitionListActivity;
import com.tordavel.app.presenter.VoiceHomePresenter;
import com.tordavel.app.util.SpacingItemDecoration;
import com.tordavel.app.view.BannerPagerView;

import java.util.List;

public class NewestFragment extends BaseNetView implements BannerPagerView {
    private RecommendAdapter2   adapter;
    private VoiceHomePresenter  presenter;
    private RecyclerView        recyclerView;
    private PullRefreshLayout   refreshLayout;
    private SliderLayout        sliderLayout;
    private View                headerView;
    private GridLayoutManager   gridLayoutManager;
    private int                 selectedPosition;

    /**
     * The header row spans every column and each user cell takes one, so with 2 columns the header
     * returns 2 and the items return 1; it reads adapter and gridLayoutManager, so both must exist
     * before a layout pass.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (NewestFragment.this.adapter.isHeader(position)) {
                return NewestFragment.this.gridLayoutManager.getSpanCount();
            }
            return 1;
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulling down reloads from the start, while pulling up at the end asks the presenter
            // for the next page.
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    private BaseSliderView.OnSliderClickListener sliderListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            String url = slider.e();
            presenter.getAppController().getSettingsApi().openUrl(url);
            MLog.i("rowan", "点击位置:" +slider.d());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_newest, null);
        setRootView(view);

        refreshLayout = (PullRefreshLayout)findView(R.id.prl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Column count depends on the current user: sex 0 gives a single column, and any other
        // value gives 2, so the presenter must already exist here.
        gridLayoutManager = new GridLayoutManager(getActivity(), presenter.getCurrentUser().getSex() == 0? 1 : 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new RecommendAdapter2(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        // The header is inflated against the RecyclerView for layout params without being
        // attached; the adapter receives it only once banners exist.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_header, recyclerView, false);
        sliderLayout = (SliderLayout) headerView.findViewById(R.id.slider);

        // Both requests are asynchronous, and their results come back through showBanners and the
        // other view callbacks below.
        presenter.loadBanners();
        presenter.refresh();

        return view;
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(refreshListener);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    @Override
    public void showBanners(List<Banner> data) {
        // Old sliders are cleared first, so a repeated call replaces the banners instead of
        // appending to them.
        sliderLayout.removeAllSliders();

        // An empty list only hides the slider and leaves any header already handed to the adapter
        // in place.
        if (data.size() > 0) {
            sliderLayout.setVisibility(View.VISIBLE);
            adapter.setHeaderView(headerView);

            for (int i = 0; i < data.size(); i++) {
                DiscoverySliderView slider = new DiscoverySliderView(getActivity());
                slider.image(data.get(i).getImage_url()).setScaleType(ImageView.ScaleType.FIT_XY);
                slider.setOnSliderClickListener(sliderListener);

                // The loop index and the banner's redirect URL are handed to each slider before it
                // is added.
                slider.a(i);
                slider.b(data.get(i).getRedirect_url());
                sliderLayout.addSlider(slider);
            }
        } else {
            sliderLayout.setVisibility(View.GONE);
        }

        // Spacing applies only in the two-column layout (sex 1), with 10dp converted to pixels;
        // the middle argument is 1 when banners were shown and 0 otherwise.
        if (presenter.getCurrentUser().getSex() == 1) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(Util.dip2px(10), data.size() > 0? 1 : 0, 1));
        }
    }

    @Override
    public void showEmpty(boolean isLoadMore) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openBannerAt(int index) {
        User user = presenter.getUser(index);
        // For a sex-0 user, the whole list is stored under "users" and the tapped index is marked
        // before the list screen opens. For any other user, only that user's id goes to the detail
        // screen.
        if (user.getSex() == 0) {
            presenter.getAppController().putSetting("users", presenter.getUsers());
            presenter.getUserList().setSelectIndex(index);
            openActivityWithForm(UserTransitionListActivity.class, presenter.getUserList());
        } else {
            openActivityWithString(UserDetailActivity.class, user.getId());
        }
    }

    @Override
    public void updateItem(int index) {
        openActivityWithString(P2PChatActivity.class, presenter.getUser(index).getId());
    }

    @Override
    public void checkAudioPermission(int index) {
        // The index is saved before anything else, because the permission callback arrives later
        // and reads selectedPosition to find the user.
        selectedPosition = index;
        // A second tap in quick succession is ignored, so only one permission request is made.
        if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
            stopPolling();
        }
    }

    // Requests the record-audio permission
    public void stopPolling() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // Request code 200 is passed with a rationale string; onPermissionsGranted below does not
        // look at the request code.
        checkAndRequestPermissions(200, perms, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The user is the one recorded by the latest checkAudioPermission call.
        presenter.fetchVoiceDialog(presenter.getUser(selectedPosition).getId());
        MLog.i("rowan", "onPermissionsGranted");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are completed, since the same finish callback serves a refresh and a
        // load-more.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is created once and reused, so repeated calls return the same instance
        // that onCreateView relies on.
        if (null == presenter) {
            presenter = new VoiceHomePresenter(this);
        }
        return presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slider's automatic cycling once the fragment is destroyed.
        sliderLayout.stopAutoCycle();
    }
}
