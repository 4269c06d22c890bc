/*
 * Entry dialog for starting a flash chat with one profile. loadProfile fills the avatar and
 * nickname from a URL's query parameters and keeps the user id. The one-click button asks the
 * presenter for a match, and when showVoiceDialog receives it this dialog is replaced by
 * FlashTalkMatchDialog. The reward button instead opens a one-to-one chat with the kept user and
 * asks it to open the gift panel.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.R;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.presenter.VoiceDialogPresenter2;
import com.tordavel.app.view.VoiceDialogDetailView;

/**
 * 开启闪聊弹窗
 */
public class StartFlashDialog extends BaseDialog implements VoiceDialogDetailView {
    /**
     * Set only by loadProfile; if that was never called it stays null, and the chat is opened with
     * a null user id extra.
     */
    private String userId;
    private ImageView avatarView;
    private TextView nicknameView;
    private VoiceDialogPresenter2 presenter;
    private ImageLoader imageLoader;

    public StartFlashDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public StartFlashDialog(Context context, int themeId) {
        super(context, themeId);
        this.setContentView(R.layout.dialog_start_flash);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Back and outside taps are disabled, so the close icon or one of the two actions ends the
        // dialog.
        this.setCancelable(false);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(false);

        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        findViewById(R.id.tv_one_click_flash).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.fl_immediate_reward).setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_one_click_flash) {
                // The match result comes back through showVoiceDialog.
                presenter.loadVoiceDialog();
            } else if (v.getId() == R.id.iv_close) {
                dismiss();
            } else if (v.getId() == R.id.fl_immediate_reward) {
                Intent intent = new Intent();
                // The chat screen gets the kept user id under the key "str" and a true open_gift
                // flag.
                intent.putExtra("str", userId);

                intent.putExtra("open_gift", true);
                intent.setClass(getContext(), P2PChatActivity.class);
                getContext().startActivity(intent);

                dismiss();
            }
        }
    };


    public void loadProfile(String url) {
        ClientUrl clientUrl = new ClientUrl(url);
        // All three values come from the URL's query string; imageLoader comes from getNetInfo and
        // must exist before this call.
        userId = clientUrl.getQuery("user_id");
        String avatarUrl = clientUrl.getQuery("avatar_url");
        String nickname = clientUrl.getQuery("nickname");
        imageLoader.displayImage(avatarUrl, avatarView);
        nicknameView.setText(nickname);
    }


    @Override
    public void showVoiceDialog(VoiceDialog voiceDialog) {
        // The match dialog is shown before this one is dismissed, and both use this dialog's
        // context.
        new FlashTalkMatchDialog(getContext(), voiceDialog).show();
        dismiss();
    }


    @Override
    protected BasePresenter getNetInfo() {
        if (null == presenter) {
            presenter = new VoiceDialogPresenter2(this);
        }
        if (null == imageLoader) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }
}
