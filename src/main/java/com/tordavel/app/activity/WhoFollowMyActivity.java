/*
 * Shows the people who follow the current user in a four-column grid, under a header with the
 * user's avatar and follower count. The presenter holds both the follower list and the current
 * user. FollowerAdapter reads the list, loadMore extends it, and the header reads the user.
 * Non-VIP users see an open-VIP hint and a button that opens the VIP products page. Following a
 * follower into their detail page is allowed only for VIP users.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.PermissionConfirmDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.adapter.FollowerAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.FollowListPresenter2;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.view.IndexedFlagView2;

public class WhoFollowMyActivity extends BaseActivity implements IndexedFlagView2 {

    private ImageLoader imageLoader;
    private FollowListPresenter2 presenter;
    private FollowerAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView avatarView;
    private TextView whoLookCountView;
    private TextView openVipHintView;
    private TextView openVipButton;
    private GridLayoutManager layoutManager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_look_my);
        // The adapter and the load call below use presenter, which getPresenter() must already
        // have created.
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        whoLookCountView = (TextView) findViewById(R.id.tv_who_look_my_number);
        openVipHintView = (TextView) findViewById(R.id.tv_open_vip_view_follow_user);
        openVipHintView.setText(R.string.open_vip_view_follow_user);
        openVipButton = (TextView) findViewById(R.id.tv_open_vip);
        openVipButton.setSelected(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // With item animations off, the full notifyDataSetChanged in onDataLoaded redraws the grid
        // without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter = new FollowerAdapter(this, presenter));
        ((TextView) findViewById(R.id.tv_open_vip_view_follow_user)).setText(R.string.open_vip_view_follow_user);
        // Starts loading followers, whose results arrive through onDataLoaded. The header is
        // filled at once from the presenter's user and does not wait for the load.
        presenter.loadMore();
        bindUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.who_follow_my);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_open_vip).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.tv_open_vip) {
                // Opens the VIP products page through the settings API.
                presenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
            }
        }
    };

    private PermissionConfirmDialog.ConfirmListener confirmListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            presenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
        }
    };

    /**
     * The count string is chosen by sex: 1 uses the girls string and any other value uses the
     * schoolboy string. The count is wrapped in a coloured font tag that Html.fromHtml renders.
     * For example, 12 followers puts <font color="#FE525A">12</font> into the string's
     * placeholder. The VIP hint and button show only for non-VIP users.
     */
    private void bindUserInfo() {
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        whoLookCountView.setText(Html.fromHtml(String.format(getResString(user.getSex() == 1 ? R.string.x_girls_who_follow_my : R.string.x_schoolboy_who_follow_my), "<font color=\"#FE525A\">"
                + user.getFollower_num() + "</font>")));
        if (user.isVip()) {
            openVipButton.setVisibility(View.GONE);
            openVipHintView.setVisibility(View.GONE);
        } else {
            openVipButton.setVisibility(View.VISIBLE);
            openVipHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any load result, success or not, refreshes the whole grid.
     */
    @Override
    public void onDataLoaded(boolean isSuccess) {
        adapter.notifyDataSetChanged();
    }

    /**
     * For a VIP viewer, opens the detail page of the follower at position in the presenter's list;
     * for anyone else it does nothing.
     */
    @Override
    public void onFollowRemoved(int position) {
        if (presenter.getUser().isVip()) {
            goTo(UserDetailActivity.class, presenter.getUser(position).getId());
        }

    }

    /**
     * Creates the presenter and an ImageLoader built with -1 on the first call; onCreateContent
     * relies on both already existing.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new FollowListPresenter2(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }
}
