/*
 * Full-screen, non-cancelable wait screen for a voice dialog, showing the user's avatar, receiver
 * count, price per minute and a running wait timer. A Handler ticks once a second. When the count
 * reaches the dialog's timeout, hang-up is enabled and its icon changes. Hang-up asks
 * VoiceDialogPresenter to end the call. The presenter closes this screen through stopPolling,
 * either after that request or when a message reports the call ended. Ticking stops when the
 * window is detached.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.tordavel.app.R;
import com.tordavel.app.presenter.VoiceDialogPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.TimeFormatUtil;
import com.tordavel.app.view.ClearableView;

public class VoiceWaitDialog extends BaseDialog implements ClearableView {

    private VoiceDialogPresenter presenter;
    private VoiceDialog voiceDialog;
    private ImageLoader imageLoader;

    private ImageView avatarView;
    private TextView receiverNumView;
    private TextView callStatusView;
    private ImageView hangUpView;
    private TextView durationView;

    /**
     * Seconds counted since the constructor queued the first tick.
     */
    private int waitSeconds;
    private final int HANG_UP_STATUS = 1;
    /**
     * Stays false until waitSeconds reaches the timeout; until then, hang-up clicks do nothing.
     */
    private boolean hangUpEnabled = false;

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick adds one second and queues the next, so the loop runs until its pending
            // messages are removed.
            if (msg.what == HANG_UP_STATUS) {
                waitSeconds++;
                String duration = TimeFormatUtil.formatDuration(waitSeconds);
                durationView.setText(getContext().getString(R.string.wait_duration,
                        duration));
                // This is an exact match. With a timeout of 120, hang-up turns on at the 120th
                // tick. A timeout of 0 or below is never reached, because the count starts at 1.
                if(waitSeconds==voiceDialog.getTimeout()){
                    hangUpEnabled = true;
                    hangUpView.setImageResource(R.mipmap.icon_hang_up);
                }
                timerHandler.sendEmptyMessageDelayed(HANG_UP_STATUS, 1000);
            }
        }
    };


    public VoiceWaitDialog(Context context, VoiceDialog dialog) {
        this(context, R.style.base_dialog, dialog);
    }

    public VoiceWaitDialog(Context context, int themeResId, VoiceDialog dialog) {
        super(context, themeResId);
        setContentView(R.layout.fragment_group_voice_wait);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        voiceDialog = dialog;
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        receiverNumView = (TextView) findViewById(R.id.tv_receiver_num);
        callStatusView = (TextView) findViewById(R.id.tv_this_call);
        hangUpView = (ImageView) findViewById(R.id.iv_hang_up);
        TextView cancelView = (TextView) findViewById(R.id.tv_invitation_two_minutes_no_receive_cancel);
        // The timeout is in seconds and shown in whole minutes by integer division: 120 gives 2
        // and 90 gives 1.
        cancelView.setText(getContext().getString(R.string.invitation_two_minutes_no_receive_cancel,
                voiceDialog.getTimeout()/60));

        // presenter and imageLoader are created in getNetInfo, so they have to be set by the time
        // this line runs.
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        receiverNumView.setText(" "+voiceDialog.getReceiver_num()+" ");
        callStatusView.setText(getContext().getString(R.string.this_profit)+":"+ getContext()
                .getString(R.string.diamonds_minute, voiceDialog.getDialog_price_diamond_per_minute()));
        durationView = (TextView) findViewById(R.id.tv_duration);
        // Starts at 00:00; the first tick, one second later, shows one second.
        durationView.setText(getContext().getString(R.string.wait_duration, "00:00"));

        // The first tick is queued only after durationView and hangUpView are bound, since the
        // handler writes to both.
        timerHandler.sendEmptyMessageDelayed(HANG_UP_STATUS, 1000);
        hangUpView.setOnClickListener(hangUpClickListener);
    }

    private View.OnClickListener hangUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_hang_up:
                    if(hangUpEnabled)
                        presenter.rejectDialog(voiceDialog.getId());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending ticks ends the self-rescheduling loop so no view updates happen after
        // detach.
        timerHandler.removeMessages(HANG_UP_STATUS);
    }

    /**
     * Called by the presenter when the call ends; here, closing the dialog is all it does.
     */
    @Override
    public void stopPolling() {
        dismiss();
    }


    @Override
    public BasePresenter getNetInfo() {
        // The image loader is replaced on every call, while the presenter is created only once.
        imageLoader = new ImageLoader(-1);
        if (presenter == null)
            presenter = new VoiceDialogPresenter(this);
        return presenter;
    }
}
