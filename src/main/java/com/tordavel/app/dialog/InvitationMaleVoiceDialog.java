/*
 * Shows an invitation panel pinned near the bottom of the screen, with nickname, content and
 * avatar views and refuse and accept buttons. Each button sends the held voiceDialog's id with
 * "reject" or "accept" to a DialogPresenter, built lazily by startPolling, which getNetInfo
 * delegates to. The presenter answers through VoiceDialogRefreshView: closeDialog only dismisses,
 * and showDialog dismisses and starts the voice call.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.view.Gravity;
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
import com.tordavel.app.presenter.DialogPresenter;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.view.VoiceDialogRefreshView;

/**
 * 男嘉宾邀请聊天框
 */
public class InvitationMaleVoiceDialog extends BaseDialog implements VoiceDialogRefreshView {

    /**
     * 昵称
     */
    private TextView nicknameView;

    /**
     * 内容
     */
    private TextView contentView;

    /**
     * 头像
     */
    private ImageView avatarView;

    /**
     * 图片加载器
     */
    private ImageLoader presenterHolder;
    /**
     * 会话弹框对象presenter
     */
    private DialogPresenter presenter;
    /**
     * 语音邀请对象
     */
    private VoiceDialog voiceDialog;

    @Override
    public BasePresenter getNetInfo() {
        return startPolling();
    }

    public InvitationMaleVoiceDialog(Context context) {
        this(context, R.style.invitation_maleVoice_dialog);
    }

    public InvitationMaleVoiceDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_invitation_male_voice);

        Window window = getWindow();
        // The window never takes input focus, so key input stays with the screen behind it, and
        // touches outside the panel pass through to that screen instead of being consumed.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;// 设置本身透明度
        // With bottom gravity, y lifts the panel up from the bottom edge, here by 77 dp converted
        // to pixels.
        params.y = DensityUtil.dp2px(77.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        nicknameView = findViewById(R.id.tv_nickname);
        contentView = findViewById(R.id.tv_content);
        avatarView = findViewById(R.id.iv_avatar);

        findViewById(R.id.tv_refuse).setOnClickListener(clickListener);
        findViewById(R.id.tv_accept).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_refuse) {
                presenter.handleDialogAction(voiceDialog.getId(), "reject");
            } else if (id == R.id.tv_accept) {
                presenter.handleDialogAction(voiceDialog.getId(), "accept");
            }
        }
    };

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void showDialog(VoiceDialog dialog) {
        // Dismisses, then copies the channel number and token from the dialog the presenter passed
        // in onto the held voiceDialog. It sets the held object's action to "accept" and its
        // receiver to its own sender value, and hands that held object, not the argument, to
        // voiceCall.
        dismiss();
        MLog.i("ansen", "voiceCall:" + voiceDialog.toString());
        voiceDialog.setAction("accept");
        voiceDialog.setReceiver(voiceDialog.getSender());
        voiceDialog.setChannel_no(dialog.getChannel_no());
        voiceDialog.setToken(dialog.getToken());
        AppController.getMainApiImpl().voiceCall(voiceDialog);
    }

    /**
     * 创建会话弹框presenter
     */
    public DialogPresenter startPolling() {
        // Repeated calls return the same presenter; only the ImageLoader is recreated each time.
        if (presenter == null) {
            presenter = new DialogPresenter(this);
        }
        presenterHolder = new ImageLoader(-1);
        return presenter;
    }
}
