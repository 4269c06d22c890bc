/*
 * Shows another user's profile: a photo banner, profile header, follow state, tab pages, and
 * actions such as chat, voice call, gift, block and report. onCreateContent picks the layout and
 * page set by the presenter's getXCode(), then starts loading the user and albums for the id
 * passed in. showUser, showAlbum and onFollowChanged redraw the views from presenter data. The tab
 * pager and the radio group drive each other, and scrolling the app bar toggles the title bar.
 * getPresenter lazily creates both the presenter and the ImageLoader, and every other method
 * relies on those two fields being set.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tordavel.app.R;
import com.tordavel.app.adapter.AlbumPagerAdapter;
import com.tordavel.app.adapter.TabPagerAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.CategoryDialog;
import com.tordavel.app.dialog.GiftDialog;
import com.tordavel.app.fragment.UserDataFragment;
import com.tordavel.app.fragment.UserDynamicFragment;
import com.tordavel.app.fragment.UserVideoFragment;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.presenter.UserDetailPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.view.UserManageView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description: 用户详情
 **/
public class UserDetailActivity extends BaseActivity implements UserManageView, EasyPermissions.PermissionCallbacks {

    private UserDetailPresenter presenter;
    private ViewPager bannerPager;
    private AlbumPagerAdapter bannerAdapter;
    private TextView nicknameText;
    private ImageView avatarImage;
    private TextView ageText;
    private TextView levelText;
    private TextView followStateText;
    private TextView idText;
    private ImageView userBgImage;
    private TextView followNumberText;
    private TextView diamondsMinuteText;
    private TextView monologueText;
    private TextView locationText;
    private TextView stateText;
    private RelativeLayout voiceCallLayout;

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private TabPagerAdapter pagerAdapter;
    private ImageLoader imageLoader;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView titleNicknameText;
    private TextView titleFollowStateText;
    private TextView pageText;

    //声聊动画
    private SVGAImageView svgaImage;

    //fragment
    private UserDataFragment dataFragment;
    private UserDynamicFragment dynamicFragment;
    private UserVideoFragment videoFragment;
    private TextView sendGiftText;
    
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // presenter is read here, and getPresenter is the only place that assigns it, so it must
        // have run before this method. The "fjxyjy" code picks a separate layout, and the same
        // check later limits the tabs to the data page.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            setContentView(R.layout.activity_user_detail_fjxyjy);
        } else {
            setContentView(R.layout.activity_user_detail);
        }
        // The content view must be set before any findViewById lookup below, or they would all
        // return null.
        super.onCreateContent(savedInstanceState);
        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        ageText = (TextView) findViewById(R.id.tv_age);
        levelText = (TextView) findViewById(R.id.tv_level);
        followStateText = (TextView) findViewById(R.id.tv_follow_state);
        idText = (TextView) findViewById(R.id.tv_id);
        followNumberText = (TextView) findViewById(R.id.tv_follow_number);
        diamondsMinuteText = (TextView) findViewById(R.id.tv_diamonds_minute);
        monologueText = (TextView) findViewById(R.id.tv_monologue);
        userBgImage = (ImageView) findViewById(R.id.iv_user_bg);
        locationText = (TextView) findViewById(R.id.tv_location);
        stateText = (TextView) findViewById(R.id.tv_state);
        titleNicknameText = (TextView) findViewById(R.id.tv_title_nickname);
        titleFollowStateText = (TextView) findViewById(R.id.tv_title_follow_state);
        pageText = (TextView) findViewById(R.id.tv_page);
        sendGiftText = (TextView) findViewById(R.id.tv_send_gift);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbarlayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The id passed to this activity is used both for the user request and for the album
        // request.
        String userId = getParamStr();
        showProgress();
        presenter.loginByAccount(userId);
        //获取用户相册
        presenter.loadAlbums(userId);

        viewPager = (ViewPager) findViewById(R.id.vp);
        // A limit of 4 is more than the three pages the adapter can hold, so once created every
        // tab fragment stays attached while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        List<String> tagList = new ArrayList<>();
        if (!TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            // After recreation, the fragment manager already holds the old fragments under the
            // tags saved in onSaveInstanceState. Looking them up avoids adding duplicates. Any tag
            // that finds nothing falls through to a fresh instance below.
            if (savedInstanceState != null) {
                tagList.add((String) savedInstanceState.getCharSequence("UserDataFragment"));
                tagList.add((String) savedInstanceState.getCharSequence("UserDynamicFrgment"));
                tagList.add((String) savedInstanceState.getCharSequence("UserVideoFragment"));
                dataFragment = (UserDataFragment) getSupportFragmentManager().findFragmentByTag(tagList.get(0));
                dynamicFragment = (UserDynamicFragment) getSupportFragmentManager().findFragmentByTag(tagList.get(1));
                videoFragment = (UserVideoFragment) getSupportFragmentManager().findFragmentByTag(tagList.get(2));
            }
            if (dataFragment == null) dataFragment = new UserDataFragment();
            if (dynamicFragment == null) dynamicFragment = new UserDynamicFragment();
            if (videoFragment == null) videoFragment = new UserVideoFragment();
            pagerAdapter.addFragment(dataFragment, getString(R.string.data));
            pagerAdapter.addFragment(dynamicFragment, getString(R.string.dynamic));
            pagerAdapter.addFragment(videoFragment, getString(R.string.video));
        } else {
            // This mode has a single page, so the tab radio group and the more button are hidden.
            // dynamicFragment and videoFragment stay null here.
            radioGroup.setVisibility(View.GONE);
            findViewById(R.id.iv_more).setVisibility(View.INVISIBLE); //屏蔽用户更多按钮
            if (savedInstanceState != null) {
                tagList.add((String) savedInstanceState.getCharSequence("UserDataFragment"));
                dataFragment = (UserDataFragment) getSupportFragmentManager().findFragmentByTag(tagList.get(0));
            }
            if (dataFragment == null) dataFragment = new UserDataFragment();
            pagerAdapter.addFragment(dataFragment, getString(R.string.data));
        }
        viewPager.setAdapter(pagerAdapter);
        voiceCallLayout = (RelativeLayout) findViewById(R.id.rl_voice_call);
        // On this auth version the voice call entry is hidden, even though its click listener is
        // still registered in addViewAction.
        if (presenter.isAuthVersion8()) {
            voiceCallLayout.setVisibility(View.GONE);
        }
        //动画播放效果
        svgaImage = (SVGAImageView) findViewById(R.id.svga);
    }

    /**
     * 状态保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreateContent character for character, or the
        // saved fragments are not found and new ones are created.
        outState.putCharSequence("UserDataFragment", pagerAdapter.getFragmentTag("UserDataFragment"));
        outState.putCharSequence("UserDynamicFrgment", pagerAdapter.getFragmentTag("UserDynamicFrgment"));
        outState.putCharSequence("UserVideoFragment", pagerAdapter.getFragmentTag("UserVideoFragment"));
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void addViewAction() {
        // Called separately from onCreateContent, so all views used here must already have been
        // looked up. The single clickListener tells the views apart by id.
        findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_more).setOnClickListener(clickListener);
        findViewById(R.id.rl_voice_call).setOnClickListener(clickListener);
        findViewById(R.id.rl_private_message).setOnClickListener(clickListener);
        followStateText.setOnClickListener(clickListener);
        titleFollowStateText.setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_title_more).setOnClickListener(clickListener);
        findViewById(R.id.rl_gift).setOnClickListener(clickListener);
        radioGroup.setOnCheckedChangeListener(radioCheckedListener);
        viewPager.addOnPageChangeListener(radioPageChangeListener);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
        bannerPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Request code 200 is the value onPermissionsGranted checks for before acting.
     */
    public void requestAudioPermission() {
        requestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 200) {
            // The profile notice is sent only after RECORD_AUDIO has been granted through
            // requestAudioPermission.
            presenter.sendProfileNotice();
            MLog.i("ansen", "onPermissionsGranted");
        }
    }

    /**
     * Fills the header, title bar and data tab from one User. In the non-"fjxyjy" layout
     * avatarImage is not loaded, and the avatar only feeds the background image.
     */
    @Override
    public void showUser(User user) {
        nicknameText.setText(user.getNickname());
        titleNicknameText.setText(user.getNickname());


        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            if (!TextUtils.isEmpty(user.getAvatar_url())) {
                imageLoader.displayImage(user.getAvatar_url(), avatarImage, AppUiUtils.getDefaultAvatarResource(user.getSex()));
            }
        }

        ageText.setText(user.getAge());
        if (user.isFollowing()) {
            followStateText.setText(R.string.already_follow);
            followStateText.setSelected(true);
            followStateText.setTextColor(getResources().getColor(R.color.already_follow_color));
            titleFollowStateText.setVisibility(View.GONE);
        } else {
            followStateText.setText(R.string.follow);
            followStateText.setSelected(false);
            followStateText.setTextColor(getResources().getColor(R.color.white_normal));
            titleFollowStateText.setVisibility(View.VISIBLE);
            titleFollowStateText.setText(R.string.follow);
            titleFollowStateText.setSelected(false);
            titleFollowStateText.setTextColor(getResources().getColor(R.color.white_normal));
        }
        // The level badge is selected for every sex value except 1. For example, sex 2 gives a
        // selected badge.
        levelText.setSelected(user.getSex() != 1);
        levelText.setText("" + user.getLevel());
        AppUiUtils.setLevelBackground((View) levelText, user.getLevel());
        idText.setText("UID:" + user.getUid());
        followNumberText.setText(user.getFollower_num() + getString(R.string.fans));
        diamondsMinuteText.setText(getString(R.string.diamonds_minute, user.getDialog_price_diamond_per_minute()));
        monologueText.setText(user.getMonologue());

        // Sex 1 selects the age view and hides the per-minute price. Any other value shows the
        // price.
        if (user.getSex() == 1) {
            ageText.setSelected(true);
            diamondsMinuteText.setVisibility(View.INVISIBLE);
        } else {
            ageText.setSelected(false);
            diamondsMinuteText.setVisibility(View.VISIBLE);
        }

        // The gift label depends on the logged-in user from getCurrentUser, not on the profile
        // being shown.
        if (presenter.getCurrentUser().getUser_type() == 1) {
            sendGiftText.setText(R.string.seek_reward);
        } else {
            sendGiftText.setText(R.string.give);
        }

        // This runs after the sex branch on purpose, so on this auth version the price stays
        // hidden even where that branch made it visible.
        if (presenter.isAuthVersion8()) {
            diamondsMinuteText.setVisibility(View.INVISIBLE);
        }

        // The avatar URL, not a separate background URL, is drawn into the background image.
        // bg_user_detail is the placeholder.
        if (!TextUtils.isEmpty(user.getAvatar_url()))
            imageLoader.displayImage(user.getAvatar_url(), userBgImage, R.mipmap.bg_user_detail);
        stateText.setText(user.getOnline_status_text());
        AppUiUtils.setStatusIndicator(stateText, user.getOnline_status());
        if (user.isVip())
            findViewById(R.id.iv_vip).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.iv_vip).setVisibility(View.GONE);

        if (TextUtils.isEmpty(user.getCity_name())) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setText(user.getCity_name());
            locationText.setVisibility(View.VISIBLE);
        }
        dataFragment.showUser(user);
        // These calls must stay guarded, because in "fjxyjy" mode the dynamic and video fragments
        // are never created.
        if (!TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            dynamicFragment.searchKeyword(user.getId());
            videoFragment.searchKeyword(user.getId());
        }
    }

    @Override
    public void showAlbum() {
        // With albums, the banner replaces the background image and the counter starts at "1/N";
        // for 5 albums it reads "1/5". With an empty list the banner and counter are hidden and
        // the background image shows instead.
        if (presenter.getAlbums().size() > 0) {
            bannerPager.setVisibility(View.VISIBLE);
            pageText.setVisibility(View.VISIBLE);
            pageText.setText("1/" + presenter.getAlbums().size());
            userBgImage.setVisibility(View.INVISIBLE);
            // A new adapter is built on each call, so a repeated call rebinds the banner to the
            // current album list and jumps back to page 0.
            bannerAdapter = new AlbumPagerAdapter(this, presenter.getAlbums());
            bannerAdapter.setPageClickListener(albumClickListener);
            bannerPager.setOffscreenPageLimit(2);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setCurrentItem(0);
        } else {
            bannerPager.setVisibility(View.INVISIBLE);
            pageText.setVisibility(View.INVISIBLE);
            userBgImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same follow-state styling as showUser, so keep the two branches in step when either
     * changes.
     */
    @Override
    public void onFollowChanged(User user) {
        if (user.isFollowing()) {
            followStateText.setText(R.string.already_follow);
            followStateText.setSelected(true);
            followStateText.setTextColor(getResources().getColor(R.color.already_follow_color));
            titleFollowStateText.setVisibility(View.GONE);
        } else {
            followStateText.setText(R.string.follow);
            followStateText.setSelected(false);
            followStateText.setTextColor(getResources().getColor(R.color.white_normal));
            titleFollowStateText.setVisibility(View.VISIBLE);
            titleFollowStateText.setText(R.string.follow);
            titleFollowStateText.setSelected(false);
            titleFollowStateText.setTextColor(getResources().getColor(R.color.white_normal));
        }
    }

    /**
     * Shows the voice-call animation. It parses the SVGA asset, then loads the avatar bitmap, then
     * fills the animation's dynamic slots and starts playback. All of this runs inside the
     * callbacks, so the view is visible before anything plays.
     */
    @Override
    public void showDialogTip() {
        svgaImage.setVisibility(View.VISIBLE);
        SVGAParser parser = new SVGAParser(this);
        parser.parse("launch_voice.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // The user is read from the presenter when parsing completes, not when this method
                // is called.
                User user = presenter.getUser();
                MLog.i("ansen", "用户头像：" + user.getAvatar_url());
                imageLoader.loadBitmap(user.getAvatar_url(), new DataCallback() {
                    @Override
                    public void dataCallback(Object obj) {
                        onAvatarLoaded((Bitmap) obj);
                    }

                    public void onAvatarLoaded(final Bitmap bitmap) {
                        MLog.i("ansen", "用户头像：obj" + bitmap);
                        Bitmap avatarBitmap = bitmap;
                        // If no bitmap comes back, the default avatar for the user's sex is
                        // decoded, so the avatar slot always gets an image.
                        if (bitmap == null) {
                            Resources res = getResources();
                            avatarBitmap = BitmapFactory.decodeResource(res, AppUiUtils.getDefaultAvatarResource(user.getSex()));
                        }
                        //创建SVGADynamicEntity对象，用以设置动态内容。
                        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                        TextPaint nickNamePaint = new TextPaint();
                        nickNamePaint.setColor(getResources().getColor(R.color.title_color));
                        nickNamePaint.setTextSize(getResources().getDimension(R.dimen.nine_text_size));
                        // The nickname is laid out 200 pixels wide. Longer names wrap inside the
                        // "img_289" slot.
                        StaticLayout nickNameLayout = new StaticLayout(user.getNickname(), nickNamePaint,
                                200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        dynamicEntity.setDynamicText(nickNameLayout, "img_289");

                        TextPaint tipPaint = new TextPaint();
                        tipPaint.setColor(getResources().getColor(R.color.body_color));
                        tipPaint.setTextSize(getResources().getDimension(R.dimen.min_eight_text_size));
                        StaticLayout tipLayout = new StaticLayout(user.getDialog_tip(), tipPaint,
                                200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        // Slot keys "img_289", "img_290" and "img_291" must match the element
                        // names inside launch_voice.svga, or the text and avatar are not shown.
                        dynamicEntity.setDynamicText(tipLayout, "img_290");

                        dynamicEntity.setDynamicImage(avatarBitmap, "img_291");
                        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                        svgaImage.setImageDrawable(drawable);
                        svgaImage.startAnimation();
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void hideDialogTip() {
        svgaImage.stopAnimation();
        svgaImage.setVisibility(View.INVISIBLE);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Evaluation runs left to right, so position + 1 is added as numbers before the string
            // is joined. Position 2 of 5 albums shows "3/5".
            pageText.setText(position + 1 + "/" + presenter.getAlbums().size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() { //设置AppbarLayout滑动监听
        @Override
        public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
            // verticalOffset is negative while the app bar collapses. Once it is past 949 pixels
            // up, the solid status bar and title bar are shown. Otherwise the status bar is
            // transparent and the title bar hidden.
            if (verticalOffset < -949) {
                AppUiUtils.setStatusBarColor2(UserDetailActivity.this, R.color.white_normal);
                findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            } else {
                AppUiUtils.setStatusBarColor2(UserDetailActivity.this, android.R.color.transparent);
                findViewById(R.id.rl_title).setVisibility(View.INVISIBLE);
            }
        }
    };

    private ViewPager.OnPageChangeListener radioPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The checked listener is removed while the button is checked. Otherwise check() would
            // fire radioCheckedListener, which calls setCurrentItem again.
            radioGroup.setOnCheckedChangeListener(null);
            if (position == 0) {
                radioGroup.check(R.id.rb_data);
            } else if (position == 1) {
                radioGroup.check(R.id.rb_dynamic);
            } else if (position == 2) {
                radioGroup.check(R.id.rb_video);
            }
            radioGroup.setOnCheckedChangeListener(radioCheckedListener);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Button ids map to pages 0, 1 and 2, matching the order fragments are added in
     * onCreateContent.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_data) {
                viewPager.setCurrentItem(0);
            } else if (checkedId == R.id.rb_dynamic) {
                viewPager.setCurrentItem(1);
            } else if (checkedId == R.id.rb_video) {
                viewPager.setCurrentItem(2);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back || v.getId() == R.id.view_top_left) {
                finish();
            } else if (v.getId() == R.id.iv_title_more || v.getId() == R.id.iv_more) { //更多
                // The menu needs the loaded user to choose the block label, so taps before the
                // user has loaded are ignored.
                if (presenter.getUser() == null) return;
                List<CategoryItem> list = new ArrayList<>();
                list.add(new CategoryItem(getString(presenter.getUser().isBlacking() ? R.string.remove_black_list : R.string.pull_black)));
                list.add(new CategoryItem(getString(R.string.report), R.color.color_red));
                list.add(new CategoryItem(getString(R.string.cancel)));
                CategoryDialog dialog = new CategoryDialog(UserDetailActivity.this, list);
                dialog.setOnCategorySelectListener(menuItemListener);
                dialog.show();
            } else if (v.getId() == R.id.rl_private_message) { //私聊
                goTo(P2PChatActivity.class, presenter.getUserId());
            } else if (v.getId() == R.id.rl_voice_call) { //声聊
                // A fast repeated tap is dropped, so only one permission request starts.
                if (DoubleUtils.isFastDoubleClick())
                    return;
                requestAudioPermission();
            } else if (v.getId() == R.id.tv_title_follow_state || v.getId() == R.id.tv_follow_state) { //关注-取消关注
                presenter.toggleFollow();
            } else if (v.getId() == R.id.iv_title_back) { //标题返回
                finish();
            } else if (v.getId() == R.id.rl_gift) { //赠送礼物
                // The trailing 2 is passed to GiftDialog along with the profile's user id.
                GiftDialog giftDialog = new GiftDialog(UserDetailActivity.this, presenter.getUserId(), 2);
                giftDialog.setShowErrors(true);
                giftDialog.show();
            }
        }
    };

    private CategoryDialog.OnCategorySelectListener menuItemListener = new CategoryDialog.OnCategorySelectListener() {

        @Override
        public void onCategorySelected(int index, CategoryItem item) {
            // Indices follow the menu built in clickListener: 0 toggles the block state, 1 opens
            // the report page, and 2 (cancel) does nothing.
            if (index == 0) {
                presenter.toggleBlack();
            } else if (index == 1) {
                goTo(ReportActivity.class, presenter.getUserId());
            }
        }
    };

    private AlbumPagerAdapter.PageClickListener albumClickListener = new AlbumPagerAdapter.PageClickListener() { //设置相册点击事件
        @Override
        public void onPageClick(int position) {
            // Each album becomes a JPEG LocalMedia pointing at its image URL. The tapped position
            // is where the preview starts.
            List<Album> list = presenter.getAlbums();
            List<LocalMedia> localMedias = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPictureType("image/jpeg");
                localMedia.setPath(list.get(i).getImage_url());
                localMedias.add(localMedia);
            }
            PictureSelector.create(UserDetailActivity.this).externalPicturePreview(position, localMedias);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        // Both fields are created once and reused on later calls.
        if (presenter == null) {
            presenter = new UserDetailPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }

}
