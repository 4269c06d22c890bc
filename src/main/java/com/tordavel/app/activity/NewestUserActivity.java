/*
 * Lists the newest users in a single-column, pull-to-refresh list, reusing the nearby-user layout
 * and loading the first page of 21 as soon as the screen is created. A VoiceHomePresenter, built
 * lazily in getPresenter, holds and pages the users and reports back through the BannerPagerView
 * callbacks. Tapping a user opens either a swipeable transition list or a single profile,
 * depending on that user's sex value. The audio-permission flow asks the presenter for a voice
 * dialog for the user chosen last.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.util.MLog;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.UserListAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.VoiceHomePresenter;
import com.tordavel.app.view.BannerPagerView;

import java.util.List;

public class NewestUserActivity extends BaseActivity implements BannerPagerView{

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private UserListAdapter adapter;
    private VoiceHomePresenter userPresenter;
    private int selectedPosition;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Same layout as the nearby list, but this screen wires only its list and refresh views.
        setContentView(R.layout.activity_nearby_user);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserListAdapter(getActivity(), userPresenter);
        recyclerView.setAdapter(adapter);

        userPresenter.setPerPage(21);
        // No location is needed here, unlike the nearby list, so the first page is requested
        // straight away.
        userPresenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.newest_user);
        setLeftPic(R.mipmap.icon_user_detail_back, clickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void showEmpty(boolean isFeed) {
        // This only redraws the list; isFeed is ignored.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openBannerAt(int position) {

        User user = userPresenter.getUser(position);
        // A sex of 0, the value PerfectInformationActivity stores for the woman button, opens the
        // transition list at the tapped user. Any other value opens that user's detail page by id.
        if(user.getSex()==0) {
            // The full user list is saved under the "users" setting and the list's select index is
            // set before navigating, so the next screen starts at the tapped position.
            userPresenter.getAppController().putSetting("users", userPresenter.getUsers());
            userPresenter.getUserList().setSelectIndex(position);
            goTo(UserTransitionListActivity.class, userPresenter.getUserList());
        }else{
            goTo(UserDetailActivity.class, user.getId());
        }
    }

    @Override
    public void checkAudioPermission(int position) {
        this.selectedPosition = position;
        // Audio permission is requested only when DoubleUtils.isFastDoubleClick() is false; the chosen position is kept for
        // onPermissionsGranted.
        if (!DoubleUtils.isFastDoubleClick()) {
            requestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Uses the position stored by checkAudioPermission, so the voice dialog is fetched for the
        // user tapped last.
        userPresenter.fetchVoiceDialog(userPresenter.getUser(selectedPosition).getId());
        MLog.i("applog", "onPermissionsGranted");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because this one callback ends either a refresh or a
        // load-more.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }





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


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.view_top_left){
                finish();
            }
        }
    };

    @Override
    public BasePresenter getPresenter() {
        // Built on the first call and reused after that. onCreateContent reads the field directly,
        // so this method has to have set it before then.
        if(userPresenter==null) {
            userPresenter = new VoiceHomePresenter(this);
        }
        return userPresenter;
    }

    @Override
    public void updateItem(int position) {

    }

    @Override
    public void showBanners(List<Banner> banners) {

    }
}
