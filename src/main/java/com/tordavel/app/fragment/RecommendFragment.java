/*
 * Shows a banner slider header above a one-column grid of users from HomePresenter2, gated by
 * location permission. stopPolling is the central step. Without both fine and coarse location
 * permission it shows a no-permission panel. Otherwise it hides the panel and either requests a
 * location first or refreshes straight away. It runs when the fragment becomes visible after
 * onCreate and after a successful permission request with code 200. The start-location button
 * alternates between asking for the permission and opening the app settings, tracked by
 * permissionRequested. Tapping a user opens the detail screen for VIP viewers only, and tapping a
 * banner opens its URL.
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

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.ui.BaseNetView;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.Location;
import com.app.presenter.BasePresenter;
import com.app.util.MLog;
import com.app.util.Util;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DiscoverySliderView;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.NearbyAdapter;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.presenter.HomePresenter2;
import com.tordavel.app.view.BannerView;
import com.tordavel.app.dialog.RequestPermissionDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class RecommendFragment extends BaseNetView implements BannerView{   private GridLayoutManager layoutManager;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private NearbyAdapter adapter;
    private HomePresenter2 presenter;

    private SliderLayout sliderLayout;
    private View headerView;

    /**
     * stopPolling treats location as granted only when both of these permissions are held.
     */
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Starts false and flips on each onOpen call, so taps take turns asking the system and opening
     * the settings page.
     */
    private boolean permissionRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recommend, null);
        setRootView(rootView);

        findView(R.id.tv_start_location).setSelected(true);


        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // One span per row; the spanSizeLookup set in initData gives header rows the full span.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 1));
        MLog.i("devtag", "当前性别:" + presenter.getCurrentUser().getSex());
        recyclerView.setAdapter(adapter = new NearbyAdapter(getActivity(), presenter));


        // The header is inflated now but is only given to the adapter when showBanners receives a
        // non-empty list.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_header, recyclerView, false);
        sliderLayout = (SliderLayout) headerView.findViewById(R.id.slider);
        // The result of this load comes back through showBanners.
        presenter.loadBanners();

        return rootView;
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(refreshListener);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        findView(R.id.tv_start_location).setOnClickListener(clickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MLog.i("devtag", "onRequestPermissionsResult requestCode:" + requestCode);
        // The request counts only when its code is 200 and the first result is 0, which is
        // PackageManager.PERMISSION_GRANTED; a denial does nothing here.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == 0) {
            MLog.i("devtag", "请求权限成功:" + grantResults.length);
            stopPolling();
        }
    }

    public void stopPolling() {
        if (! EasyPermissions.hasPermissions(getContext(), locationPermissions)) {
            findView(R.id.ll_location_no_permission).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_location_no_permission).setVisibility(View.GONE);
            // With no stored location, the refresh waits for requestLocation's callback; otherwise
            // it runs at once.
            if (presenter.getLocation2() == null) {
                AppController.getMainApi().requestLocation(locationCallback);
            } else {
                presenter.refresh();
            }
        }
    }

    private DataCallback<Location> locationCallback = new DataCallback<Location>() {
        @Override
        public void dataCallback(Location data) {
            // The received location is not read here; the callback only triggers the refresh.
            presenter.refresh();
        }
    };

    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Header positions take the whole row and every other item takes one span; with a span
            // count of 1, both return 1.
            if (adapter.isHeader(position)) {
                return layoutManager.getSpanCount();
            }
            return 1;
        }
    };

    private RequestPermissionDialog.PermissionListener permissionDialogListener = new RequestPermissionDialog.PermissionListener() {
        @Override
        public void onOpen() {
            if (permissionRequested) {//如果之前主动请求过权限，那么跳转到设置页面打开权限
                permissionRequested = false;
                Util.gotoAppDetailSettingIntent(getActivity());
            } else {

                permissionRequested = true;
                // 调用系统方法，请求权限
                requestPermissions(locationPermissions, 200);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    public void showBanners(List<Banner> list) {
        // Old slides are cleared first so that repeated banner loads do not stack them.
        sliderLayout.removeAllSliders();
        if (list.size() > 0) {
            sliderLayout.setVisibility(View.VISIBLE);
            adapter.setHeaderView(headerView);
            for (int i=0; i< list.size(); i++) {
                BaseSliderView sliderView = new DiscoverySliderView(getActivity());
                sliderView.image(list.get(i).getImage_url())
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                sliderView.setOnSliderClickListener(sliderListener);
                sliderView.a(i);
                sliderView.b(list.get(i).getRedirect_url());
                sliderLayout.addSlider(sliderView);
            }
        } else {
            // With no banners the slider is hidden, but a header set by an earlier non-empty load
            // is not removed from the adapter.
            sliderLayout.setVisibility(View.GONE);
        }
    }

    private BaseSliderView.OnSliderClickListener sliderListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            String uri = slider.e();

            // The string returned by e() is passed to the settings API's openUrl.
            presenter.getAppController().getSettingsApi().openUrl(uri);

            MLog.i("devtag", "点击位置:" + slider.d());
        }
    };

    @Override
    public void checkAudioPermission(int position) {

    }

    @Override
    public void refreshAdapter(boolean showEmptyView) {
        // showEmptyView is ignored and the adapter is redrawn in every case.
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_start_location) {

                // Calls the permission dialog listener directly, so a tap behaves like pressing
                // open in that dialog.
                permissionDialogListener.onOpen();
             }
        }
    };

    @Override
    public void openUserDetail(int position) {
        // Non-VIP viewers get a VIP tip instead of the detail screen.
        if (presenter.getCurrentUser().isVip()) {
            openActivityWithString(UserDetailActivity.class, presenter.getUser(position).getId());
        } else {
            AppController.getMainApiImpl().showVipTip(getString(R.string.nearby_make_friends_vip_function), "");
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both spinners are closed because either a refresh or a load-more may have finished.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    protected boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUserVisibleHint checks this flag, because a pager can set the hint before onCreate;
        // an early hint skips stopPolling.
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a created fragment that is becoming visible rechecks permission and location, so
        // each swipe to this tab refreshes it.
        if (isVisibleToUser && created) {
            stopPolling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slider's automatic cycling when the fragment is destroyed.
        sliderLayout.stopAutoCycle();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (null == presenter) {
            presenter = new HomePresenter2(this);
        }
        return presenter;
    }

}
