/*
 * Shows the current user's mutual-follow users in a four-column grid, under a header with the
 * user's avatar, friend count and a VIP offer. A UserListPresenter supplies both the list and the
 * current user, and the grid is redrawn whenever the presenter reports a state change. Non-VIP
 * users see the offer views, and the button opens the VIP product page. Their taps on a profile do
 * nothing. VIP users have the offer hidden and open the tapped user's detail page.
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
import com.tordavel.app.adapter.WhoLookMeAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.view.IndexedFlagView;
import com.tordavel.app.presenter.UserListPresenter;
import com.tordavel.app.util.AppUiUtils;

public class MutualFollowActivity extends BaseActivity implements IndexedFlagView {

    /**
     * Created lazily in getPresenter together with imageLoader. onCreateContent and bindUserInfo
     * use both, so getPresenter must have run first.
     */
    private UserListPresenter mutualFollowPresenter;
    private ImageView avatarView;
    private TextView followCountView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private WhoLookMeAdapter adapter;
    private ImageLoader imageLoader;
    private TextView openVipHintView;
    private TextView openVipButton;
    /**
     * Shared by the back arrow and the open-VIP button, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.view_top_left) {
                finish();
            } else if (viewId == R.id.tv_open_vip) {
                // Opens the VIP product page as a web URL through the presenter's settings API.
                mutualFollowPresenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
            }
        }
    };
    private PermissionConfirmDialog.ConfirmListener vipDialogListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            mutualFollowPresenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
        }
    };


    @Override
    protected BasePresenter getPresenter() {
        if (null == mutualFollowPresenter) {
            mutualFollowPresenter = new UserListPresenter(this);
        }
        if (null == imageLoader) {
            imageLoader = new ImageLoader(-1);
        }
        return mutualFollowPresenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_look_my);
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        followCountView = (TextView) findViewById(R.id.tv_who_look_my_number);
        openVipHintView = (TextView) findViewById(R.id.tv_open_vip_view_follow_user);
        openVipHintView.setText(R.string.open_vip_view_mutual_follow);
        openVipButton = (TextView) findViewById(R.id.tv_open_vip);
        openVipButton.setSelected(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // Four users per row.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter = new WhoLookMeAdapter(this, mutualFollowPresenter));
        mutualFollowPresenter.refresh();
        // The header is bound only here, so it shows the user as read during creation.
        bindUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.mutual_follow);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        // Same view as openVipButton, fetched again by id.
        findViewById(R.id.tv_open_vip).setOnClickListener(clickListener);
    }

    private void bindUserInfo() {
        User user = mutualFollowPresenter.getCurrentUser();
        // The fallback avatar resource is chosen from the user's sex.
        imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        // Picks the girls' string when sex is 1 and the schoolboys' string otherwise, then fills
        // its placeholder with the friend count wrapped in a colored font tag. With friend_num 12,
        // Html.fromHtml renders the 12 in that color within the sentence.
        String content = String.format(getResString(user.getSex() == 1 ? R.string.x_girls_who_mutual_follow
                        : R.string.x_schoolboy_who_mutual_follow),
                "<font color=\"#FE525A\">" + user.getFriend_num() + "</font>");
        followCountView.setText(Html.fromHtml(content));
        // VIP users never see the offer, so both views are removed from layout with GONE.
        if (user.isVip()) {
            openVipButton.setVisibility(View.GONE);
            openVipHintView.setVisibility(View.GONE);
        } else {
            openVipButton.setVisibility(View.VISIBLE);
            openVipHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        // isEmpty is ignored, and every report just redraws the grid.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUserProfile(int position) {
        // Only VIP users can open a profile. For others the tap does nothing.
        if (mutualFollowPresenter.getCurrentUser().isVip()) {
            goTo(UserDetailActivity.class, mutualFollowPresenter.getUser(position).getId());
        }
    }
}
