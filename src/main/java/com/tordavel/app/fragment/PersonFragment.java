/*
 * Renders the signed-in user's profile screen from ProfilePresenter data. The screen shows avatar,
 * nickname, UID, VIP state, visitor and follow counts, a do-not-disturb switch, balance rows and
 * the anchor sections. onCreateView draws the cached current user at once, and each onResume
 * reloads that user, resizes the header under a transparent status bar and checks for an update.
 * The presenter reports back through showUser and setUpdateAvailable. A single click listener
 * sends every tappable view to its screen or web page by view id. Editing the profile uses request
 * code 4, and a successful result redraws the user.
 */
package com.tordavel.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dialog.PermissionConfirmDialog;
import com.app.ui.BaseNetView;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.util.MLog;
import com.app.util.Util;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordavel.app.R;
import com.tordavel.app.activity.AnchorAuthenticationActivity;
import com.tordavel.app.activity.EditUserInfoActivity;
import com.tordavel.app.activity.IncomeWithdrawalActivity;
import com.tordavel.app.activity.MutualFollowActivity;
import com.tordavel.app.activity.MyAlbumActivity;
import com.tordavel.app.activity.MyDynamicActivity;
import com.tordavel.app.activity.MyFollowActivity;
import com.tordavel.app.activity.MyGiftActivity;
import com.tordavel.app.activity.MySettingActivity;
import com.tordavel.app.activity.RealNameAuthenticationActivity;
import com.tordavel.app.activity.WhoFollowMyActivity;
import com.tordavel.app.activity.WhoLookMyActivity;
import com.tordavel.app.activity.WorkbenchActivity;
import com.tordavel.app.presenter.ProfilePresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.UserStatusView;

import java.util.List;

public class PersonFragment extends BaseNetView implements UserStatusView {
    private ProfilePresenter    presenter;
    private ImageView           avatarView;
    private TextView            nicknameView;
    private TextView            uidView;
    private ImageView           becomeVipView;
    private ImageView           vipIcon;
    private TextView            fortuneView;
    private LinearLayout        balanceContainer;
    private TextView            visitorNumView;
    private TextView            followerNumView;
    private TextView            followNumView;
    private TextView            friendNumView;
    private SwitchButton        doNotDisturbSwitch;
    private View                redPointView;
    private TextView            versionNameView;

    private ImageLoader         imageLoader;

    /**
     * Checked maps to online status 3 and unchecked to 0; showUser sets the switch without firing
     * this listener, so redrawing never sends an update back.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.updateOnlineStatus(isChecked ? 3 : 0);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The edit icon and the avatar both open the editor with request code 4, which
            // onActivityResult matches to redraw the profile.
            if (v.getId() == R.id.iv_edit || v.getId() == R.id.iv_avatar) {
                openActivityForResult(EditUserInfoActivity.class, 4);
            } else if (v.getId() == R.id.iv_become_vip){
                presenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
            } else if (v.getId() == R.id.rl_setting) {
                openActivity(MySettingActivity.class);
            } else if (v.getId() == R.id.ll_who_look_my) {
                openActivity(WhoLookMyActivity.class);
            } else if (v.getId() == R.id.ll_item) {
                // The tag is read as a String URL; showUser stores each balance row's charge URL
                // in its tag.
                String url = (String) v.getTag();
                presenter.getAppController().getSettingsApi().openUrl(url);
            } else if (v.getId() == R.id.rl_my_gift) {
                openActivity(MyGiftActivity.class);
            } else if (v.getId() == R.id.rl_my_album) {
                openActivity(MyAlbumActivity.class);
            } else if (v.getId() == R.id.rl_real_name_authentication) {
                openActivity(RealNameAuthenticationActivity.class);
            } else if (v.getId() == R.id.tv_anchor_authentication) {
                // User type 1 only gets a toast; any other value opens anchor authentication.
                if (presenter.getCurrentUser().getUser_type() == 1) {
                    showToast(R.string.you_already_is_anchor);
                } else {
                    openActivity(AnchorAuthenticationActivity.class);
                }
            } else if (v.getId() == R.id.tv_income_withdrawal) {
                // User type 0 sees a confirm dialog whose confirm button leads to anchor
                // authentication; any other type goes straight to withdrawal. The workbench branch
                // below follows the same rule.
                if (presenter.getCurrentUser().getUser_type() == 0) {
                    PermissionConfirmDialog dialog = new PermissionConfirmDialog(getActivity(), getString(R.string.need_complete_anchor_authentication));
                    dialog.setListener(authDialogListener);
                    dialog.show();
                } else {
                    openActivity(IncomeWithdrawalActivity.class);
                }
            } else if (v.getId() == R.id.tv_workbench) {
                if (presenter.getCurrentUser().getUser_type() == 0) {
                    PermissionConfirmDialog dialog = new PermissionConfirmDialog(getActivity(), getString(R.string.need_complete_anchor_authentication));
                    dialog.setListener(authDialogListener);
                    dialog.show();
                } else {
                    openActivity(WorkbenchActivity.class);
                }
            } else if (v.getId() == R.id.rl_my_level) {
                presenter.getAppController().getSettingsApi().openWebUrl("/m/users/level", true);
            } else if (v.getId() == R.id.rl_my_dynamic) {
                openActivity(MyDynamicActivity.class);
            } else if (v.getId() == R.id.ll_who_follow_my) {
                openActivity(WhoFollowMyActivity.class);
            } else if (v.getId() == R.id.ll_my_follow) {
                openActivity(MyFollowActivity.class);
            } else if (v.getId() == R.id.ll_mutual_follow) {
                openActivity(MutualFollowActivity.class);
            } else if (v.getId() == R.id.rl_version_upgrade) {
                // Tapping the version row only switches the app controller into debug mode and
                // opens nothing.
                presenter.getAppController().setDebugMode(true);
            }
        }
    };

    /**
     * Shared by the withdrawal and workbench dialogs: confirming sends the user to anchor
     * authentication.
     */
    private PermissionConfirmDialog.ConfirmListener authDialogListener = new PermissionConfirmDialog.ConfirmListener() {

        @Override
        public void confirm() {
            openActivity(AnchorAuthenticationActivity.class);
        }
    };

    private View personInfoView;

    private View backgroundView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_person, null);
        setRootView(view);

        avatarView = (ImageView) findView(R.id.iv_avatar);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        uidView = (TextView) findView(R.id.tv_id);
        becomeVipView = (ImageView) findView(R.id.iv_become_vip);
        vipIcon = (ImageView) findView(R.id.iv_vip);
        fortuneView = (TextView) findView(R.id.tv_plute);
        visitorNumView = (TextView) findView(R.id.tv_who_look_my);
        followerNumView = (TextView) findView(R.id.tv_who_follow_my);
        followNumView = (TextView) findView(R.id.tv_my_follow);
        friendNumView = (TextView) findView(R.id.tv_mutual_follow);
        doNotDisturbSwitch = (SwitchButton) findView(R.id.sb_do_not_disturb);
        redPointView = findView(R.id.view_red_point);
        versionNameView = (TextView) findView(R.id.tv_version_name);
        // The label is the app's version name prefixed with "V".
        versionNameView.setText("V" + Util.getVersionName(getContext()));

        balanceContainer = (LinearLayout) findView(R.id.ll_item);

        personInfoView = findView(R.id.rl_person_info);
        backgroundView = findView(R.id.iv_bg_person);

        // The cached current user is drawn at once, before the reload that onResume triggers.
        showUser(presenter.getCurrentUser());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume, so changes made on other screens show up when the
        // user returns here.
        stopPolling();
        updateLayoutSizes();

        // The update check's outcome is shown through the red point that setUpdateAvailable
        // toggles.
        presenter.checkUpdate();
    }

    // Reloads the current user, if the presenter exists
    public void stopPolling() {
        // Returns quietly when createPresenter has not run yet.
        if (null == presenter) return;
        presenter.loadCurrentUser();
    }

    @Override
    public void refreshStatus() {

    }

    @Override
    protected void initData() {
        // Every tappable view shares one listener that dispatches by id, so a new entry needs both
        // a registration here and a branch in clickListener.
        findView(R.id.iv_edit).setOnClickListener(clickListener);
        becomeVipView.setOnClickListener(clickListener);
        findView(R.id.rl_setting).setOnClickListener(clickListener);
        findView(R.id.iv_avatar).setOnClickListener(clickListener);
        findView(R.id.ll_who_look_my).setOnClickListener(clickListener);
        findView(R.id.ll_my_follow).setOnClickListener(clickListener);
        findView(R.id.ll_who_follow_my).setOnClickListener(clickListener);
        findView(R.id.ll_mutual_follow).setOnClickListener(clickListener);
        findView(R.id.rl_my_gift).setOnClickListener(clickListener);
        findView(R.id.rl_my_dynamic).setOnClickListener(clickListener);
        findView(R.id.rl_my_album).setOnClickListener(clickListener);
        findView(R.id.rl_real_name_authentication).setOnClickListener(clickListener);
        findView(R.id.rl_my_level).setOnClickListener(clickListener);
        findView(R.id.tv_anchor_authentication).setOnClickListener(clickListener);
        findView(R.id.tv_income_withdrawal).setOnClickListener(clickListener);
        findView(R.id.tv_workbench).setOnClickListener(clickListener);
        doNotDisturbSwitch.setOnCheckedChangeListener(checkedChangeListener);
        findView(R.id.rl_version_upgrade).setOnClickListener(clickListener);

    }

    @Override
    public void showUser(User user) {
        // Rendering is skipped when the fragment is not attached, because the getString and layout
        // calls below need a host.
        if (!isAdded()) {
            return;
        }

        nicknameView.setText(user.getNickname());
        // The default avatar for the user's sex is shown first, and a non-empty avatar URL then
        // replaces it, with the same default as placeholder.
        avatarView.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        uidView.setText("UID:" + user.getUid());
        // INVISIBLE is used instead of GONE, so the badge and the become-VIP button keep their
        // space when hidden.
        if (user.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
            becomeVipView.setVisibility(View.INVISIBLE);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
            becomeVipView.setVisibility(View.VISIBLE);
        }

        // Counts are turned into strings first, because TextView.setText(int) would treat a bare
        // number as a resource id.
        visitorNumView.setText(user.getVisitor_num() + "");
        followerNumView.setText(user.getFollower_num() + "");
        followNumView.setText(user.getFollow_num() + "");
        friendNumView.setText(user.getFriend_num() + "");

        if (user.isNew_visitor()) {
            findView(R.id.view_who_look_my_new).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.view_who_look_my_new).setVisibility(View.INVISIBLE);
        }

        if (user.isNew_follower()) {
            findView(R.id.view_who_follow_my_new).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.view_who_follow_my_new).setVisibility(View.INVISIBLE);
        }
        // Status 3 shows the switch on; the no-event setter keeps checkedChangeListener from
        // sending the value straight back.
        doNotDisturbSwitch.setCheckedImmediatelyNoEvent(user.getOnline_status() == 3);
        // Sex 1 hides all three anchor sections, marks the fortune label selected and shows
        // fortune. Other values show the anchor sections and the charm value.
        if (user.getSex() == 1) {
            findView(R.id.rl_anchor_relevant).setVisibility(View.GONE);
            findView(R.id.ll_anchor_authentication).setVisibility(View.GONE);
            findView(R.id.view_anchor_relevant).setVisibility(View.GONE);
            fortuneView.setSelected(true);
            fortuneView.setText(user.getFortune() + "");
        } else {
            findView(R.id.rl_anchor_relevant).setVisibility(View.VISIBLE);
            findView(R.id.ll_anchor_authentication).setVisibility(View.VISIBLE);
            findView(R.id.view_anchor_relevant).setVisibility(View.VISIBLE);
            fortuneView.setSelected(false);
            fortuneView.setText(user.getCharm() + "");
        }

        // Balance rows need a Context to inflate, so without one the method ends here.
        if (getContext() == null) {
            return;
        }

        // A null or empty balance list leaves the previously built rows untouched; only a
        // non-empty list rebuilds the container.
        if (user.getBalances() != null && user.getBalances().size() > 0) {
            balanceContainer.removeAllViews();
            List<UserItem> mItems = user.getBalances();
            for (int i = 0; i < mItems.size(); i++) {
                UserItem item = mItems.get(i);
                View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_item, null);
                ImageView icon = (ImageView) rootView.findViewById(R.id.iv_icon);
                TextView name = (TextView) rootView.findViewById(R.id.tv_name);
                TextView value = (TextView) rootView.findViewById(R.id.tv_value);
                View lineView = rootView.findViewById(R.id.view_line);
                name.setText(item.getName());
                if (!TextUtils.isEmpty(item.getIcon_url())) {
                    imageLoader.displayImage(item.getIcon_url(), icon);
                }
                // A DIAMOND amount is wrapped in a colored font tag and formatted into the string
                // resource, then rendered by Html.fromHtml. For example, amount 120 becomes <font
                // color="#FE525A">120</font> inside diamond_balance.
                if (item.getType().equals("DIAMOND")) {
                    value.setText(Html.fromHtml(
                            String.format(getString(R.string.diamond_balance), "<font color=\"#FE525A\">" + item.getAmount() + "</font>")));

                } else if (item.getType().equals("VIP")) {
                    // A VIP row shows the remaining days only when they are above 0, and otherwise
                    // hides the value. Rows of other types keep the layout's default value text.
                    if (item.getDay() > 0) {
                        value.setText(Html.fromHtml(String.format(getString(R.string.surplus_x_day), "<font color=\"#FE525A\">" + item.getDay() + "</font>")));
                    } else {
                        value.setVisibility(View.GONE);
                    }
                    if (user.isVip_remind()) {
                        rootView.findViewById(R.id.view_vip_remind).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.view_vip_remind).setVisibility(View.INVISIBLE);
                    }
                }

                // The charge URL stored here is what clickListener opens when the row is tapped.
                rootView.setTag(item.getCharge_url());
                rootView.setOnClickListener(clickListener);

                // Only the last row hides its divider; with 3 items, rows 0 and 1 keep the line
                // and row 2 hides it.
                if (i == mItems.size() - 1) {
                    lineView.setVisibility(View.GONE);
                }

                balanceContainer.addView(rootView);
            }
        }

        // This check must come after the sex branch, because in the auth version it hides the
        // anchor sections even where that branch showed them.
        if(presenter.isAuthVersion()) {
            findView(R.id.rl_anchor_relevant).setVisibility(View.GONE);
            findView(R.id.ll_anchor_authentication).setVisibility(View.GONE);
            findView(R.id.view_anchor_relevant).setVisibility(View.GONE);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is created before the image loader, because the loader's default avatar
        // depends on the current user's sex. Each object is created only once.
        if (null == presenter) {
            presenter = new ProfilePresenter(this);
        }

        if (null == imageLoader) {
            imageLoader = new ImageLoader(AppUiUtils.getDefaultAvatarResource(presenter.getCurrentUser().getSex()));
        }
        return presenter;
    }

    @Override
    public void setUpdateAvailable(boolean visible) {
        // INVISIBLE keeps the red point's space reserved while hidden.
        if (visible) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.i("rowan", "PersonFragment requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only an edit that returns RESULT_OK redraws from the presenter's current user; every
        // result still reaches super.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            MLog.i("rowan", "修改用户信息成功");
            showUser(presenter.getCurrentUser());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateLayoutSizes() {
        // Fresh params carry no RelativeLayout rules, so placement rules from the layout file no
        // longer apply to the background view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The height is the status bar plus 160dp in pixels. For example, a 72px bar at density 3
        // gives 72 + 480 = 552px.
        params.height = StatusBarUtil2.getStatusBarHeight(getActivity()) + DensityUtil.dp2px(160f);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        backgroundView.setLayoutParams(params);
        // Top padding equal to the status bar height keeps the profile content below the
        // transparent bar set next.
        personInfoView.setPadding(0, StatusBarUtil2.getStatusBarHeight(getActivity()), 0, 0);

        StatusBarUtil2.setTransparentStatusBar(getActivity());
    }
}
