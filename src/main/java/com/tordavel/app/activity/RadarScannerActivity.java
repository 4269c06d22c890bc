/*
 * Plays a radar scanning animation with the current user's avatar placed inside it, then hands
 * over to the app's main activity. The steps form one chain: the animation asset is parsed, the
 * avatar is loaded as a bordered bitmap, the bitmap is injected into the parsed animation, the
 * animation starts, and its finish callback navigates away and closes this screen. The presenter
 * and image loader are created lazily in getPresenter and must exist before the parse completes.
 */
package com.tordavel.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.ProfilePresenter2;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.EmptyView;

public class RadarScannerActivity extends BaseActivity implements EmptyView {

    private SVGAImageView svgaImageView;
    private ProfilePresenter2 presenter;
    private ImageLoader imageLoader;
    /**
     * Runs once the animation has played its configured loops; it opens the configured main
     * activity with the radar route and finishes this screen so back does not return to the scan.
     */
    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            MLog.i("AppLog", "播放完成");
            goTo(RuntimeData.getInstance().getAppConfig().mainActivity, "app://users/radar");
            finish();
        }

        @Override
        public void onStep(int frame, double percentage) {

        }

        @Override
        public void onPause() {

        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_radar_scanner);
        super.onCreateContent(savedInstanceState);
        ((TextView) findViewById(R.id.tv_welcome_to)).setText(getResString(R.string.welcome_to) + getResString(R.string.app_name));
        svgaImageView = (SVGAImageView) findViewById(R.id.svga);
        svgaImageView.setCallback(svgaCallback);
        // Two loops set how long the scan lasts before onFinished navigates away; clearsAfterStop
        // false keeps the drawable on screen instead of blanking it when playback stops.
        svgaImageView.setLoops(2);
        svgaImageView.setClearsAfterStop(false);
        svgaImageView.setFillMode(SVGAImageView.FillMode.Backward);
        playScanAnimation();
    }

    private void playScanAnimation() {
        // Parsing is asynchronous, and the avatar load starts only once the video entity is ready,
        // so both are in hand when the drawable is built.
        SVGAParser parser = new SVGAParser(this);
        parser.parse("radar.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete(final SVGAVideoEntity videoItem) {
                final User user = presenter.getUser();
                MLog.i("AppLog", "用户头像：" + user.getAvatar_url());
                // The avatar is requested with a 5 dp border converted to pixels and the radar
                // border colour; the callback receives the result as an Object and casts it to
                // Bitmap.
                imageLoader.loadBitmapWithBorder(user.getAvatar_url(), DensityUtil.dp2px(5.0F), R.color.radar_scanner_avatar_border_color, new DataCallback() {
                    @Override
                    public void dataCallback(Object obj) {
                        applyAvatar((Bitmap) obj);
                    }

                    public void applyAvatar(Bitmap obj) {
                        SVGADrawable drawable;
                        MLog.i("AppLog", "用户头像：" + "obj" + obj);
                        // fall back to the default avatar for the user's sex
                        if (obj == null) {
                            obj = BitmapFactory.decodeResource(getResources(), AppUiUtils.getDefaultAvatarResource(user.getSex()));
                        }
                        // The check is repeated because decoding the default resource can still
                        // yield no bitmap; in that case the animation plays without the avatar
                        // slot filled instead of failing.
                        if (obj != null) {
                            SVGADynamicEntity sVGASoundManager = new SVGADynamicEntity();
                            // The bitmap replaces the image keyed img_13 inside the animation, so
                            // this key must match the asset's image name for the avatar to appear.
                            sVGASoundManager.setDynamicImage(obj, "img_13");
                            drawable = new SVGADrawable(videoItem, sVGASoundManager);
                        } else {
                            drawable = new SVGADrawable(videoItem);
                        }
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.startAnimation();
                    }
                });
            }
        });
    }

    @Override
    protected void addViewAction() {

    }

    @Override
    protected void applyThemeForChannel() {
        StatusBarUtil2.setStatusBarDarkFont(this, false);
        StatusBarUtil2.setTranslucentStatus(this, true);
    }

    /**
     * Both collaborators are created only once, and the value returned comes from the base class
     * rather than from this presenter field.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new ProfilePresenter2(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return super.getPresenter();
    }
}
