/*
 * Shows a full-screen wait screen that back can cancel, with avatar, nickname, age, level and VIP
 * views and a hang-up and an answer button. Each button sends the held voiceDialog's id to a
 * DialogActionPresenter with "reject" or "accept". The presenter, built lazily in getNetInfo,
 * answers through ActionPairView: closeDialog only dismisses, and onAccepted dismisses and then
 * starts a voice call.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.dialog.BaseDialog;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.presenter.DialogActionPresenter;
import com.tordavel.app.view.ActionPairView;

/**
 * 闪聊弹框
 */
public class FlashTalkWaitDialog extends BaseDialog implements ActionPairView {

    /**
     * 头像
     */
    private ImageView avatarView;

    /**
     * 昵称
     */
    private TextView nicknameView;

    /**
     * 年龄
     */
    private TextView ageView;

    /**
     * 等级
     */
    private TextView levelView;

    /**
     * vip标识
     */
    private ImageView vipView;

    /**
     * 图片加载器
     */
    private ImageLoader presenterHolder;
    /**
     * 接听弹框对象
     */
    private DialogActionPresenter presenter;
    /**
     * 语音聊天对象
     */
    private VoiceDialog voiceDialog;

    public FlashTalkWaitDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public FlashTalkWaitDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_flash_talk_wait);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Back dismisses the dialog without any respondDialog call, while outside taps are
        // ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        ageView = findViewById(R.id.tv_age);
        levelView = findViewById(R.id.tv_level);
        vipView = findViewById(R.id.iv_vip);

        findViewById(R.id.tv_hang_up).setOnClickListener(clickListener);
        findViewById(R.id.tv_answer).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_hang_up) {
                // Both branches need presenter and voiceDialog to be non-null; presenter comes
                // only from getNetInfo.
                presenter.respondDialog(voiceDialog.getId(), "reject");
            } else if (id == R.id.tv_answer) {
                presenter.respondDialog(voiceDialog.getId(), "accept");
            }
        }
    };

    /**
     * Either button's response ends here through the presenter; closeDialog closes the dialog with
     * no call started.
     */
    @Override
    public void closeDialog() {
        dismiss();
    }

    /**
     * Dismisses first, then turns the same VoiceDialog into an accepted call. The action becomes
     * "accept" and the receiver field is overwritten with the sender's value before the object is
     * passed to voiceCall.
     */
    @Override
    public void onAccepted() {
        dismiss();
        MLog.i("ansen", "voiceCall:" + voiceDialog.toString());
        voiceDialog.setAction("accept");
        voiceDialog.setReceiver(voiceDialog.getSender());
        AppController.getMainApiImpl().voiceCall(voiceDialog);
    }

    @Override
    public BasePresenter getNetInfo() {
        if (presenter == null) {
            presenter = new DialogActionPresenter(this);
        }
        // A new ImageLoader is created on every call, even when the presenter already exists and
        // is returned unchanged.
        presenterHolder = new ImageLoader(-1);
        return presenter;
    }
}
