/*
 * Shows a single-column, pull-to-refresh list of nearby users, loaded by a HomePresenter2 that
 * getPresenter creates lazily. Loading depends on location access: checkLocationPermission either
 * shows a no-permission panel or refreshes the list, first requesting a location when the
 * presenter has none. The start-location button asks for location access, and the result comes
 * back through onRequestPermissionsResult, which runs the check again. Opening a profile is
 * limited to VIP users. The audio-permission flow records an event for the user chosen last.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.controller.AppController;
import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.Location;
import com.app.presenter.BasePresenter;
import com.app.util.MLog;
import com.app.util.Util;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.NearbyUserAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.RequestPermissionDialog;
import com.tordavel.app.presenter.HomePresenter2;
import com.tordavel.app.view.BannerView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class NearbyUserActivity extends BaseActivity implements BannerView {

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private NearbyUserAdapter adapter;
    private HomePresenter2 userPresenter;
    private int selectedPosition;
    /**
     * Both location permissions must be held before checkLocationPermission loads any data; onOpen
     * requests this same array.
     */
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * From Android 6.0 up this flips on each start-location tap. False means the next tap asks the
     * system for location access; true means it opens the app's settings screen instead.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nearby_user);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NearbyUserAdapter(getActivity(), userPresenter);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_start_location).setSelected(true);

        // The page size is set before checkLocationPermission, so the very first refresh already
        // asks for 21 users per page.
        userPresenter.setPerPage(21);
        checkLocationPermission();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.nearby_user);
        setLeftPic(R.mipmap.icon_user_detail_back, clickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.tv_start_location).setOnClickListener(clickListener);
    }

    @Override
    public void refreshAdapter(boolean isFeed) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBanners(List<Banner> banners) {

    }

    @Override
    public void openUserDetail(int position) {
        // Only a VIP current user may open a profile; anyone else gets the VIP prompt and stays on
        // the list.
        if(userPresenter.getCurrentUser().isVip()) {
            goTo(UserDetailActivity.class, userPresenter.getUser(position).getId());
        }else{
            AppController.getMainApiImpl().showVipTip(getString(R.string.nearby_make_friends_vip_function), "");
        }
    }

    @Override
    public void checkAudioPermission(int position) {
        this.selectedPosition = position;
        // DoubleUtils.isFastDoubleClick() decides whether the audio permission request is needed; when it returns true
        // nothing is requested.
        if (!DoubleUtils.isFastDoubleClick()) {
            requestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // selectedPosition is the last value set by checkAudioPermission; the user id at that
        // position is passed to recordEvent.
        userPresenter.recordEvent(userPresenter.getUser(selectedPosition).getId());
        MLog.i("applog", "onPermissionsGranted");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because this one callback ends either a pull-to-refresh or a
        // load-more.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }





    /**
     * Pulling down reloads from the first page through the presenter, and pulling up at the end
     * appends the next page; either way requestDataFinish stops the indicator.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            userPresenter.refresh();
        }

        @Override
        public void onLoading() {
            userPresenter.loadMore();
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MLog.i("applog", "onRequestPermissionsResult requestCode:" + requestCode);
        // Only the first result is read, so a grant of fine location alone is enough to rerun the
        // check, although the check still needs both permissions before it loads. Code 200 is also
        // the code the audio request uses.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MLog.i("applog", "请求权限成功:" + grantResults.length);
            checkLocationPermission();
        }
    }

    /**
     * Public so it can run again after permissions change; it also runs once from onCreateContent.
     */
    public void checkLocationPermission(){
        if(!EasyPermissions.hasPermissions(this, locationPermissions)) {
            // Without both permissions the list is not loaded at all; only the hint panel is
            // shown.
            findViewById(R.id.ll_location_no_permission).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_location_no_permission).setVisibility(View.GONE);
            if(userPresenter.getLocation2()==null){
                // no location yet: request one, the callback refreshes the list
                BaseController.getMainApi().requestLocation(locationCallback);
            }else{
                userPresenter.refresh();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.view_top_left){
                finish();
            }else if(v.getId()==R.id.tv_start_location){
                // The tap calls the dialog listener directly, so no RequestPermissionDialog
                // appears here.
                permissionDialogListener.onOpen();
            }
        }
    };

    private RequestPermissionDialog.PermissionListener permissionDialogListener = new RequestPermissionDialog.PermissionListener() {
        @Override
        public void onOpen() {
            if(permissionRequested==true){
                permissionRequested=false;
                Util.gotoAppDetailSettingIntent(getActivity());
            }else {
                // Activity.requestPermissions exists only from API 23, so below that the first tap
                // does nothing and the flag stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionRequested=true;
                    requestPermissions(locationPermissions, 200);
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Raw DataCallback: the object is cast to Location but never read, and receiving it only
     * triggers a refresh.
     */
    private DataCallback<Location> locationCallback = new DataCallback() {
        @Override
        public void dataCallback(Object object) {
            onLocationResult((Location) object);
        }

        public void onLocationResult(Location location) {
            userPresenter.refresh();
        }
    };


    /**
     * Creates the presenter on the first call and returns that same instance afterwards, so
     * getPresenter and every other caller share one presenter and its user list.
     */
    public HomePresenter2 getUserPresenter(){
        if(userPresenter==null){
            userPresenter=new HomePresenter2(this);
        }
        return userPresenter;
    }

    @Override
    public BasePresenter getPresenter() {
        return getUserPresenter();
    }
}
