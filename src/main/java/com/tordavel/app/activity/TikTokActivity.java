/*
 * Plays a vertical, page-at-a-time list of short videos taken from a cached list of Dynamic items,
 * with an overlay showing the author, like count and online state. ViewPagerLayoutManager reports
 * page events to pageSwitchListener, which calls playDynamic to bind the overlay and move the
 * single shared IjkVideoView into the selected page before starting it. Taps on the overlay go
 * through one click listener to CallPresenter, and its callbacks update both the overlay and the
 * Dynamic at currentPosition. presenter and imageLoader come from getPresenter and must exist
 * before onCreateContent runs.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Dynamic;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.util.MLog;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tordavel.app.R;
import com.tordavel.app.adapter.DynamicThumbAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.CallPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.tiktok.PageChangeListener;
import com.tordavel.app.util.tiktok.ViewPagerLayoutManager;
import com.tordavel.app.view.LikePlayView;
import com.tordavel.app.widget.controller.TikTokController;

import java.util.List;

/**
 * 短视频播放activity
 */
public class TikTokActivity extends BaseActivity implements LikePlayView {
    /**
     * One player instance shared by every page; playDynamic detaches it from the old page
     * container and attaches it to the new one.
     */
    private IjkVideoView videoView;
    private TikTokController controller;
    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Index into dynamics of the page now shown; every click handler and presenter callback uses
     * it to find the Dynamic to act on.
     */
    private int currentPosition;
    /**
     * Items loaded from the cache and shared with the adapter, so like and follow changes written
     * here are still shown when paging back.
     */
    private List<Dynamic> dynamics;
    private DynamicThumbAdapter adapter;
    private SVGAParser svgaParser;
    private SVGAImageView svgaView;//音符SVGA
    private ImageView avatarView;//头像
    private ImageView followView;//关注
    private TextView nicknameView;//昵称
    private TextView stateView;//在线状态
    private TextView likeView;//点赞
    private TextView voiceView;//语音
    private TextView contentView;//简要内容
    private CallPresenter presenter;
    private ImageLoader imageLoader;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tiktok);
        super.onCreateContent(savedInstanceState);
        AppUiUtils.setStatusBarColor2(this, android.R.color.transparent);
        videoView = new IjkVideoView(this);
        // Looping makes each video repeat until the user changes page.
        PlayerConfig config = new PlayerConfig.Builder().setLooping().build();
        videoView.setPlayerConfig(config);
        controller = new TikTokController(this);
        videoView.setVideoController(controller);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Unchecked cast of the cached "videos" value; presenter must already be set here or this
        // line throws NullPointerException.
        dynamics = (List<Dynamic>) presenter.getAppController().loadCachedValue("videos",true);
        adapter = new DynamicThumbAdapter(dynamics, this);
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The extra parameter must be a decimal integer, else NumberFormatException; "3", for
        // example, opens the fourth item.
        currentPosition = Integer.parseInt(getParamStr());
        // Only positions the list; playback starts later, when the layout manager calls
        // onInitComplete.
        recyclerView.scrollToPosition(currentPosition);
        MLog.i("ansen","当前位置:"+currentPosition);
        svgaParser = new SVGAParser(this);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        stateView = (TextView) findViewById(R.id.tv_state);
        likeView = (TextView) findViewById(R.id.tv_like);
        voiceView = (TextView) findViewById(R.id.tv_voice_with_him);
        contentView = (TextView) findViewById(R.id.tv_content);
        followView = (ImageView) findViewById(R.id.iv_follow);
        svgaView = (SVGAImageView) findViewById(R.id.svga);
        // In the auth version the note icon and the voice button are hidden with INVISIBLE, so
        // they keep their layout space.
        if(presenter.isAuthVersion()){
            svgaView.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_voice_with_him).setVisibility(View.INVISIBLE);
        }
        // Parsing is asynchronous; on error the icon stays without a drawable and nothing is
        // reported.
        svgaParser.parse("rotate.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaView.setImageDrawable(drawable);
                svgaView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    protected void addViewAction(){
        findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        layoutManager.setPageChangeListener(pageSwitchListener);
        likeView.setOnClickListener(clickListener);
        svgaView.setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    private PageChangeListener pageSwitchListener = new PageChangeListener() {

        @Override
        public void onInitComplete() {//滚动页面实例化的时候
            // Fires once the first page is laid out, so the item chosen by the parameter starts
            // playing.
            playDynamic(currentPosition);
        }

        @Override
        public void onPageRelease(boolean isNext, int position) {
            // Releases the player only when the page leaving is the one playing; releasing on a
            // neighbour page would stop the current video.
            if (currentPosition == position) videoView.release();
        }

        @Override
        public void onPageSelected(int position, boolean isBottom) {
            // The same page can be reported again, and this guard keeps its video from restarting.
            if (currentPosition == position) return;
            currentPosition = position;
            playDynamic(position);
        }
    };

    /**
     * 播放视频
     */
    private void playDynamic(int position) {
        Dynamic dynamic = dynamics.get(position);
        bindDynamic(dynamic);
        // Takes the first attached child of the RecyclerView as the page to play into.
        FrameLayout playerContainer = recyclerView.getChildAt(0).findViewById(R.id.container);
        if(!TextUtils.isEmpty(dynamic.getVideo_image_url())){
            imageLoader.displayImage(dynamic.getVideo_image_url(), controller.getThumb());
        }
        // A view can have only one parent, and addView on a view that already has one throws
        // IllegalStateException, so the player is removed first.
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
        playerContainer.addView(videoView);
        videoView.setUrl(dynamic.getVideo_url());
        videoView.setScreenScale(5);
        videoView.start();
        //播放动作
        presenter.playVoice(dynamic.getId());
    }

    /**
     * 绑定资料
     */
    private void bindDynamic(Dynamic dynamic){
        // If the user is null, avatar, nickname and follow button keep the values of the previous
        // item.
        if(dynamic.getUser() != null){
            imageLoader.displayImage(dynamic.getUser().getAvatar_url(),avatarView, AppUiUtils.getDefaultAvatarResource(dynamic.getUser().getSex()));
            nicknameView.setText(dynamic.getUser().getNickname());
            if(dynamic.getUser().isFollowing()){
                followView.setVisibility(View.GONE);
            }else{
                followView.setVisibility(View.VISIBLE);
            }
        }
        contentView.setText(dynamic.getContent());
        likeView.setText(dynamic.getLike_num());
        // Selected state drives the liked appearance of the like button.
        if(dynamic.isLike()){
            likeView.setSelected(true);
        }else{
            likeView.setSelected(false);
        }
        if(dynamic.getUser() != null){
            stateView.setText(dynamic.getUser().getOnline_status_text());
            AppUiUtils.setStatusIndicator(stateView,dynamic.getUser().getOnline_status());
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.iv_title_back){
                finish();
            }else if(id == R.id.iv_follow){
                //关注
                Dynamic dynamic = dynamics.get(currentPosition);
                // No request is sent when the author is already followed; onFollowed hides the
                // button after a successful request.
                if(dynamic.getUser().isFollowing()) return;
                presenter.submitReport(dynamic.getUser().getId());
            }else if(id == R.id.tv_like){
                //点赞,取消点赞
                Dynamic dynamic = dynamics.get(currentPosition);
                // The stored like state picks which presenter call is made; the like callbacks
                // below then write the new state and count.
                if(dynamic.isLike()){
                    presenter.superLikeUser(dynamic.getId());
                }else{
                    presenter.likeUser(dynamic.getId());
                }
            }else if(id == R.id.svga){
                //图标
                if(!DoubleUtils.isFastDoubleClick()){
                    requestAudioPermission();
                }
            }else if(id == R.id.iv_avatar){
                //头像,进用户资料界面
                Dynamic dynamic = dynamics.get(currentPosition);
                goTo(UserDetailActivity.class,dynamic.getUser().getId());
            }
        }
    };

    @Override
    protected BasePresenter getPresenter() {
        // Both objects are created lazily once, so repeated calls to getPresenter return the same
        // instances.
        if(null == imageLoader){
            imageLoader = new ImageLoader(R.mipmap.icon_home_default);
        }
        if(null == presenter){
            presenter = new CallPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while the screen is not in front.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player when the screen goes away.
        videoView.release();
    }

    @Override
    public void onFollowed() {
        followView.setVisibility(View.GONE);
        // Sets following on the user of every item, so the follow button stays hidden on pages
        // bound later.
        for(int i = 0;i < dynamics.size();i++){
            dynamics.get(i).getUser().setFollowing(true);
        }
    }

    @Override
    public void onLikeSuccess(Like like) {
        likeView.setSelected(true);
        // Writes the result into the cached item so bindDynamic shows the new state when this page
        // is bound again.
        dynamics.get(currentPosition).setLike(true);
        dynamics.get(currentPosition).setLike_num(like.getLike_num());
        likeView.setText(like.getLike_num());
    }

    @Override
    public void onUnlikeSuccess(Like like) {
        likeView.setSelected(false);
        // Mirrors onLikeSuccess, clearing the like and storing the count from the server.
        dynamics.get(currentPosition).setLike(false);
        dynamics.get(currentPosition).setLike_num(like.getLike_num());
        likeView.setText(like.getLike_num());
    }

    @Override
    public void onPlaySuccess(Play play) {
        // The play count is stored on the item but not shown by this screen.
        dynamics.get(currentPosition).setPlay_num(play.getPlay_num());
    }

    @Override
    public void onCallReceived() {
        // Pauses the video when a call arrives; the null check covers a call before the player
        // exists.
        if(null != videoView){
            videoView.pause();
        }
    }

    public void requestAudioPermission() {
        // Request code 200; when granted, onPermissionsGranted starts the voice chat.
        requestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        //语音聊天
        videoView.pause();
        // The video is paused first, then a message goes to the author of the item now shown.
        presenter.sendMessage(dynamics.get(currentPosition).getUser().getId());
        MLog.i("ansen","onPermissionsGranted");
    }
}
