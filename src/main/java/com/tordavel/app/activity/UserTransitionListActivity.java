/*
 * Shows users as vertically paged full-screen pages, one at a time, where the current page plays
 * that user's cover video under a profile overlay. A single IjkVideoView, with the overlay added
 * inside it, moves into whichever page becomes current, so only one player exists. currentIndex
 * records which user that player belongs to, and the click handlers and the permission callback
 * read it. The page listener drives playback: init plays the starting index, and each new
 * selection updates currentIndex, may ask for more users and replays. Presenter callbacks refresh
 * the adapter when data arrives and pause playback when a call comes in.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.app.util.Util;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tordavel.app.R;
import com.tordavel.app.adapter.UserCoverAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserListPresenter4;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.util.tiktok.PageChangeListener;
import com.tordavel.app.util.tiktok.ViewPagerLayoutManager;
import com.tordavel.app.view.FlagActionView;
import com.tordavel.app.widget.controller.TikTokController;

import java.util.List;

public class UserTransitionListActivity extends BaseActivity implements FlagActionView {

    private ImageLoader imageLoader;
    private UserListPresenter4 presenter;

    private IjkVideoView videoView;

    private TikTokController tikTokController;

    /**
     * Index of the user whose page holds the player; it starts at the list param's selected index
     * and only onPageSelected changes it after that.
     */
    private int currentIndex;
    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;

    private UserCoverAdapter adapter;

    private ImageView avatarView;
    private TextView nameView;
    private TextView stateView;
    private TextView cityView;
    private TextView levelView;
    private TextView diamondsView;
    private TextView monologueView;
    private LinearLayout tagLayout;
    private ImageView callView;
    private View rootView;

    /**
     * Builds one looping player with the TikTok-style controller and wraps the profile overlay
     * inside it. It then fills the presenter's user list and scrolls to the selected index.
     * presenter is read here with no null check, so getPresenter() must already have created it.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_transition_list);
        super.onCreateContent(savedInstanceState);
        videoView = new IjkVideoView(this);
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .setLooping()
                .build();
        videoView.setPlayerConfig(playerConfig);
        tikTokController = new TikTokController(this);
        videoView.setVideoController(tikTokController);
        // The callback answers isDialogShow from the voice-call state; see videoViewCallback.
        videoView.setIjkVideoViewCallback(videoViewCallback);

        // The "fjxyjy" code selects a separate overlay layout, and showUser branches on the same
        // check, so the two must change together.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            rootView = LayoutInflater.from(this).inflate(R.layout.layout_user_transition_list_fjxyjy, null);
        } else {
            rootView = LayoutInflater.from(this).inflate(R.layout.layout_user_transition_list, null);
        }

        MLog.i("devlog", "是否审核版本:" + presenter.isAuthVersion9());
        // INVISIBLE rather than GONE keeps the invite button's space in the overlay layout.
        if (presenter.isAuthVersion9()) {
            rootView.findViewById(R.id.rl_immediate_invitation).setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The overlay is one status bar plus 45dp tall, and the matching top padding keeps its
        // content below the transparent status bar set in applyThemeForChannel().
        params.height = StatusBarUtil2.getStatusBarHeight(getActivity()) + (DensityUtil.dp2px(45.0f));
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
        rootView.setPadding(0, StatusBarUtil2.getStatusBarHeight(getActivity()), 0, 0);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The overlay sits inside videoView, so it travels with the player into each page's
        // container in playVideo. The views looked up below therefore stay valid across pages.
        videoView.addView(rootView, rootParams);

        recyclerView = (RecyclerView) findViewById(R.id.rv);

        // Cached users stored under "users" are added to the presenter's list before the list
        // param is applied with setUserList; a null cache adds nothing.
        List<User> localUsers = (List<User>) presenter.getAppController().loadCachedValue("users", true);
        if (localUsers != null) {
            presenter.getUsers().addAll(localUsers);
        }

        UserListP userListP = (UserListP) getParam();
        presenter.setUserList(userListP);

        // onInitComplete later plays whatever currentIndex holds, so this value chooses the first
        // video as well as the scroll position.
        currentIndex = userListP.getSelectIndex();

        adapter = new UserCoverAdapter(presenter, this);
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(currentIndex);

        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        cityView = rootView.findViewById(R.id.tv_city);
        levelView = rootView.findViewById(R.id.tv_level);
        stateView = rootView.findViewById(R.id.tv_state);
        diamondsView = rootView.findViewById(R.id.tv_after_connection_diamonds_minute);
        monologueView = rootView.findViewById(R.id.tv_monologue);
        tagLayout = rootView.findViewById(R.id.ll_tag);
        callView = rootView.findViewById(R.id.iv_call);
        // The tip image on the activity layout shows only while the presenter reports the
        // transition list as shown; tapping it calls hideTransitionList and hides it again.
        if (presenter.isTransitionListShown()) {
            findViewById(R.id.iv_tip).setVisibility(View.VISIBLE);
        }

        // 接近列表末尾时预加载下一页
        if (currentIndex >= presenter.getUsers().size() - 5) {
            presenter.loadMore();
        }
    }

    /**
     * Uses rootView and layoutManager, so onCreateContent must have run first.
     */
    @Override
    protected void addViewAction() {
        layoutManager.setPageChangeListener(pageChangeListener);
        rootView.findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_private_message).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_avatar).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_immediate_invitation).setOnClickListener(clickListener);
        findViewById(R.id.iv_tip).setOnClickListener(clickListener);
    }

    /**
     * Moves the shared player into the current page and loads that user's media. When the user has
     * no cover video, only a thumbnail is shown and start() is not called. Otherwise the video
     * thumbnail shows until the looping video starts.
     */
    private void playVideo(int index) {
        MLog.i("devlog", "开始播放:" + index);
        User user = presenter.getUser(index);
        // Treats the first attached child of the RecyclerView as the page being shown.
        FrameLayout frameLayout = recyclerView.getChildAt(0).findViewById(R.id.container);
        // A view can have only one parent, so the player is first detached from the previous
        // page's container; addView on a view that still has a parent throws
        // IllegalStateException.
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
        frameLayout.addView(videoView);
        // With no cover video, the thumbnail falls back from cover_url to the bg_user_detail
        // image, and the player URL is replaced with an empty string without calling start().
        if (TextUtils.isEmpty(user.getCover_video_image_url())) {
            if (!TextUtils.isEmpty(user.getCover_url())) {
                imageLoader.displayImage(user.getCover_url(), tikTokController.getThumb(), R.mipmap.bg_user_detail);
            } else {
                tikTokController.getThumb().setImageResource(R.mipmap.bg_user_detail);
            }
            videoView.setUrl("");
        } else {
            imageLoader.displayImage(user.getCover_video_image_url(), tikTokController.getThumb(), R.mipmap.bg_user_detail);
            videoView.setUrl(user.getCover_video_url());
            videoView.setScreenScale(5);

            videoView.start();
        }
        showUser(user);
    }

    /**
     * Fills the overlay with one user's profile. Every field is set on each call because the same
     * views are reused for every page.
     */
    private void showUser(User user) {
        // The sex-based default avatar is set first and also passed as the loader's placeholder,
        // so a user with no avatar URL still replaces the previous user's picture.
        avatarView.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        nameView.setText(user.getNickname());

        findViewById(R.id.rl_title).invalidate();

        if (!TextUtils.isEmpty(user.getCity_name())) {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(user.getCity_name());
        } else {
            cityView.setVisibility(View.GONE);
        }
        monologueView.setText(user.getMonologue());
        // The selected state is true only when sex is 0, and the level background is then chosen
        // from the level value.
        levelView.setSelected(user.getSex() == 0);
        levelView.setText("" + user.getLevel());

        AppUiUtils.setLevelBackground(levelView, user.getLevel());

        List<String> tags = user.getPersonalTagList();

        // Tags are rebuilt from scratch for each user. Each tag gets a background chosen by its
        // index i and a 10dp left margin. A null or empty list leaves the row empty.
        tagLayout.removeAllViews();
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                String content = tags.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_tag, null);
                AppUiUtils.setTagBackground(this, view, i);
                TextView textView = view.findViewById(R.id.tv_tag);
                textView.setText(content);
                textView.setTextColor(getResources().getColor(R.color.white_normal));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                params.leftMargin = Util.dip2px(10.0f);
                tagLayout.addView(view, params);
            }
        }

        // Under the "fjxyjy" code, the status text is cleared and the indicator is set only for
        // online_status 0. Otherwise the call icon is loaded, the indicator is always set and the
        // status text is shown. The two branches also use different price string resources.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            diamondsView.setText(getString(R.string.after_connection_diamonds_minute_one, user.getDialog_price_diamond_per_minute()));
            stateView.setText("");
            if (user.getOnline_status() == 0) {
                AppUiUtils.setStatusIndicator(stateView, user.getOnline_status());
            }
        } else {
            imageLoader.displayResource(R.mipmap.icon_user_transition_list_call, callView);
            diamondsView.setText(getString(R.string.after_connection_diamonds_minute, user.getDialog_price_diamond_per_minute()));
            AppUiUtils.setStatusIndicator(stateView, user.getOnline_status());
            stateView.setText(user.getOnline_status_text());
        }
    }

    /**
     * Handles taps on the overlay and the tip. The chat and detail targets both take the id of the
     * user at currentIndex, the page the player is on.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_title_back) {
                finish();
            } else if (v.getId() == R.id.iv_private_message) {
                goTo(P2PChatActivity.class, presenter.getUser(currentIndex).getId());
            } else if (v.getId() == R.id.iv_avatar) {
                goTo(UserDetailActivity.class, presenter.getUser(currentIndex).getId());
            } else if (v.getId() == R.id.rl_immediate_invitation) {

                // Returns early when DoubleUtils.isFastDoubleClick() is true, which skips the permission request.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                requestAudioPermission();
            } else if (v.getId() == R.id.iv_tip) {
                presenter.hideTransitionList();
                findViewById(R.id.iv_tip).setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * onInitComplete plays the starting page. onPageSelected ignores a repeat of the current index
     * so the playing video is not restarted; otherwise it updates currentIndex, tops up the list
     * and moves the player.
     */
    private PageChangeListener pageChangeListener = new PageChangeListener() {
        @Override
        public void onInitComplete() {
            playVideo(currentIndex);
        }

        @Override
        public void onPageRelease(boolean isNext, int position) {
            // Releases the player only when the page being released is the one it was tied to.
            if (currentIndex == position) {
                videoView.release();
            }
        }

        @Override
        public void onPageSelected(int position, boolean isBottom) {
            if (currentIndex == position) {
                return;
            }

            currentIndex = position;

            // Same look-ahead as in onCreateContent. With 20 users loaded, selecting index 15 (15
            // >= 20 - 5) asks for more, but index 14 does not. An empty list gives a threshold of
            // -5, so any index triggers a load.
            if (currentIndex >= presenter.getUsers().size() - 5) {
                presenter.loadMore();
            }

            playVideo(position);
        }
    };

    /**
     * 请求录音权限
     */
    public void requestAudioPermission() {
        // Request code 200 is the one onPermissionsGranted checks before calling updateCover.
        requestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The player pauses for any granted request, but only code 200 goes on to updateCover with
        // the current user's id.
        videoView.pause();
        if (requestCode == 200) {
            presenter.updateCover(presenter.getUser(currentIndex).getId());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    /**
     * Releases the single shared player once the activity is destroyed; onPause only pauses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    /**
     * isDialogShow returns true while the main API reports a voice call in progress.
     */
    private BaseIjkVideoView.IjkVideoViewCallback videoViewCallback = new BaseIjkVideoView.IjkVideoViewCallback() {

        @Override
        public boolean isDialogShow() {
            return AppController.getMainApiImpl().isVoiceCalling();
        }
    };

    /**
     * The null check covers calls made before onCreateContent has assigned videoView.
     */
    @Override
    public void onCallReceived() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Any load result, success or not, redraws every page from the presenter's list.
     */
    @Override
    public void onDataLoaded(boolean isSuccess) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void applyThemeForChannel() {
        StatusBarUtil2.setStatusBarDarkFont(this, false);
        StatusBarUtil2.setTranslucentStatus(this, true);
        StatusBarUtil2.setTransparentStatusBar(this);
    }

    /**
     * Creates the image loader and presenter on the first call, and later calls return the same
     * presenter. onCreateContent reads both, so this must run before it.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (imageLoader == null)
            imageLoader = new ImageLoader(R.mipmap.icon_home_default);
        if (presenter == null) {
            presenter = new UserListPresenter4(this);
        }

        return presenter;
    }
}
