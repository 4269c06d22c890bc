/*
 * Plays the video of a Dynamic passed as the activity parameter, full screen and looping, with a
 * layout holding a back button added over the player. If the Dynamic has no video URL, the
 * activity finishes before any view is built. Otherwise the video view is created, configured and
 * started in onCreateContent. It is paused in onPause and on onIncomingCall, and released in
 * onDestroy.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Dynamic;
import com.app.util.MLog;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.CallNotifyPresenter;
import com.tordavel.app.view.SimpleActionView5;
import com.tordavel.app.widget.controller.FullScreenController;
import com.tordavel.app.widget.videoview.FullScreenIjkVideoView;

public class FullScreenPlayActivity extends BaseActivity implements SimpleActionView5 {

    private CallNotifyPresenter presenter;
    private ImageLoader statusHelper;
    private FullScreenIjkVideoView videoView;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The parameter is cast without a check, so the activity must be started with a Dynamic.
        Dynamic dynamic = (Dynamic) getParam();
        if (TextUtils.isEmpty(dynamic.getVideo_url())) {
            // Leaving here means videoView is never assigned. onPause, onDestroy and
            // onIncomingCall all test it for null for this reason.
            finish();
            return;
        }
        videoView = new FullScreenIjkVideoView(FullScreenPlayActivity.this);
        setContentView(videoView);

        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .setLooping() //循环播放当前视频
                .build();
        videoView.setPlayerConfig(playerConfig);
        FullScreenController controller = new FullScreenController(this);
        videoView.setVideoController(controller);
        // Inflated with no parent and added to the player's own container; its iv_back finishes
        // the activity through backClickListener.
        View centerView = LayoutInflater.from(this).inflate(R.layout.activity_full_screen_play, null);
        centerView.findViewById(R.id.iv_back).setOnClickListener(backClickListener);
        videoView.getmPlayerContainer().addView(centerView);
        videoView.setUrl(dynamic.getVideo_url());
        videoView.setScreenScale(5); //画面缩放模式
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Runs after super.onDestroy, releasing the player once the activity is being
            // destroyed.
            videoView.release();
        }
        MLog.i("appdebug", "FullScreenPlayActivity onDestroy");
    }

    @Override
    public void onIncomingCall() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        if (statusHelper == null) {
            statusHelper = new ImageLoader(-1);
        }
        if (presenter == null) {
            presenter = new CallNotifyPresenter(this);
        }
        return presenter;
    }
}
