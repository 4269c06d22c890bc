/*
 * Announces a successful quick match by playing an SVGA animation with the current user's avatar
 * set into it. The constructor starts parsing the animation asset. When parsing completes, the
 * avatar is loaded with a border, and once it arrives it is injected into the animation before
 * playback starts. The presenter and image loader both come from getNetInfo. Closing the dialog
 * sends a reply for the match's id, and the presenter can also close the dialog through
 * stopPolling.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.controller.DataCallback;
import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.MLog;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tordavel.app.R;
import com.tordavel.app.presenter.AcceptDialogPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.view.SimpleActionView4;

/**
 * 快速匹配成功显示的通知
 */
public class FlashTalkMatchDialog extends BaseDialog implements SimpleActionView4 {
    /**
     * Created lazily in getNetInfo; the close handler and the parse callback both read it, so it
     * must exist before either runs.
     */
    private AcceptDialogPresenter presenter;
    private VoiceDialog voiceDialog;
    private SVGAImageView svgaView;
    private SVGAParser svgaParser;
    private ImageLoader imageLoader;

    public FlashTalkMatchDialog(Context context, VoiceDialog voiceDialog) {
        this(context, R.style.base_dialog, voiceDialog);
    }

    public FlashTalkMatchDialog(Context context, int themeId, VoiceDialog voiceDialog) {
        super(context, themeId);
        this.setContentView(R.layout.activity_flash_talk_match);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        this.setCancelable(false);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(false);

        this.voiceDialog = voiceDialog;
        findViewById(R.id.iv_close).setOnClickListener(clickListener);

        svgaParser = new SVGAParser(getContext());
        svgaView = findViewById(R.id.svga);
        // svgaView is looked up before this call because the result, delivered to svgaCallback, is
        // drawn into it.
        svgaParser.parse("flash_talk_match.svga", svgaCallback);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                dismiss();
                // The reply goes out after dismiss and carries the id of the VoiceDialog given to
                // the constructor.
                presenter.sendReply(voiceDialog.getId());
            }
        }
    };

    private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
            User user = presenter.getUser();
            // The avatar gets a 5 dp border in the radar border colour; the loaded image comes
            // back as an Object and is cast to Bitmap.
            imageLoader.loadBitmapWithBorder(user.getAvatar_url(), DensityUtil.dp2px(5.0F), R.color.radar_scanner_avatar_border_color, new DataCallback() {
                @Override
                public void dataCallback(Object obj) {
                    setAvatar((Bitmap) obj);
                }

                public void setAvatar(Bitmap avatar) {
                    MLog.i("dialog_trace", "用户头像：obj" + avatar + " url:" + user.getAvatar_url());
                    // A null result is replaced by the bundled default avatar, so the animation's
                    // image slot always gets a bitmap.
                    if (null == avatar) {
                        avatar = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_default_avatar);
                    }

                    SVGADynamicEntity config = new SVGADynamicEntity();
                    // The avatar fills the animation's image slot under this key, and the drawable
                    // combines the parsed animation with that dynamic content.
                    config.setDynamicImage(avatar, "img_16");
                    SVGADrawable d = new SVGADrawable(svgaVideoEntity, config);
                    svgaView.setImageDrawable(d);
                    svgaView.startAnimation();
                }
            });
        }

        @Override
        public void onError() {

        }
    };


    @Override
    public void stopPolling() {
        // The presenter's stop signal simply closes the dialog.
        dismiss();
    }

    @Override
    public BasePresenter getNetInfo() {
        if (null == presenter) {
            presenter = new AcceptDialogPresenter(this);
        }
        if (null == imageLoader) {
            // The loader's fallback image depends on the user's sex, so it is built after the
            // presenter that supplies the user.
            imageLoader = new ImageLoader(AppUiUtils.getDefaultAvatarResource(presenter.getUser().getSex()));
        }
        return presenter;
    }
}
