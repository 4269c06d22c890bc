package com.tordavel.app.app;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.controller.AppController;
import com.app.dialog.PermissionConfirmDialog;
import com.app.callback.LoginCallback;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.protocol.bean.ClientUrl;
import com.app.util.Const;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.activity.AnchorAuthenticationActivity;
import com.tordavel.app.activity.BindPhoneActivity;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.activity.PerfectInformationActivity;
import com.tordavel.app.activity.RadarScannerActivity;
import com.tordavel.app.activity.ReportActivity;
import com.tordavel.app.dialog.StartFlashDialog;
import com.tordavel.app.option.Counter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.views.TopTipView;

import org.greenrobot.eventbus.EventBus;

public class ChatTipAndUrlRouter extends BaseAppController {

    /**
     * Only one banner at a time; it is kept so that a second message arriving while it shows is
     * ignored.
     */
    private TopTipView topTipView;

    @Override
    public void receiveChatMessage(final ChatMsgDM info) {
        if (RuntimeData.getInstance().isBack()) {
            MLog.i("ansen", "showChatTip 软件在后台");
            return;
        }

        if (!info.isPrompts()) {
            MLog.i("ansen", "showChatTip 顶部不显示(服务器控制)");
            return;
        }
        final AppCompatActivity activity = RuntimeData.getInstance().getCurrentActivity();

        // instanceof also fails for a null current activity, so no banner is shown in that case.
        if (!(activity instanceof MainActivity)) {
            MLog.i("ansen", "showChatTip 不是首页");
            return;
        }
        final MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity.getSelectedTabId() == R.id.tv_mailbox) {
            MLog.i("ansen", "showChatTip 信箱界面忽略");
            return;
        }
        if (topTipView != null && topTipView.isShowing()) {
            MLog.i("ansen", "showChatTip 正在显示中");
            return;
        }
        topTipView = new TopTipView(mainActivity);
        topTipView.showInActivity(R.layout.layout_chat_top_tip, mainActivity);
        topTipView.findViewById(R.id.tv_immediate_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topTipView.dismiss();
                MLog.i("ansen", "发送者id:" + info.getSender().getId());
                // Dismisses the banner first, then posts the sender id as a Counter event on the
                // default EventBus.
                EventBus.getDefault().post(new Counter(info.getSender().getId()));
            }
        });
        topTipView.showMessage(info);
    }

    @Override
    public void handleAppScheme(String destinationUrl, String dataJson22, LoginCallback loginController) {
        super.handleAppScheme(destinationUrl, dataJson22, loginController);
        MLog.i(Const.ANSEN, "openAppFunction url" + destinationUrl);
        if (destinationUrl.startsWith("app://main")) {
            openActivity(MainActivity.class);
        } else if (destinationUrl.startsWith("app://chats/send")) {// 聊天页面
            // The receiver_id query value is passed as the chat screen's argument.
            String user_id = new ClientUrl(destinationUrl).getQuery("receiver_id");
            openActivityWithUrl(P2PChatActivity.class, user_id);
        } else if (destinationUrl.startsWith("app://users/anchor_auth")) {// 通过url开启主播认证界面
            Activity mCurrentActivity = RuntimeData.getInstance().getCurrentActivity();
            if (mCurrentActivity == null) {
                return;
            }
            PermissionConfirmDialog confirmDialog = new PermissionConfirmDialog(mCurrentActivity, mCurrentActivity.getString(R.string.need_complete_anchor_authentication));
            confirmDialog.setListener(new PermissionConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    openActivity(AnchorAuthenticationActivity.class);
                }
            });
            confirmDialog.show();
        } else if (destinationUrl.startsWith("app://users/radar")) {// 通过url开启雷达
            openActivity(RadarScannerActivity.class,true);
        } else if (destinationUrl.startsWith("app://users/complete_profile")) {// 完善资料
            // Only logged-in users reach the profile screen; otherwise the URL is ignored.
            if (AppController.getUserApi().isUserLoggedIn()) {
                openActivity(PerfectInformationActivity.class, BaseRuntimeData.getInstance().getUser());
            }
        } else if (destinationUrl.startsWith("app://dialogs/detail")) {// （语音交友）声音聊的聊天详情界面,需要切换到主界面
            MLog.i("ansen", "跳转到语音聊天详细");
            if (RuntimeData.getInstance().getContext() != null) {
                // The app is brought to front before the main screen opens with the full URL,
                // which carries the detail target.
                AppUiUtils.bringAppToFront(RuntimeData.getInstance().getContext(), false);
            }
            openActivityWithUrl(MainActivity.class, destinationUrl);
        } else if (destinationUrl.startsWith("app://dialogs/flashes")) {// (语音交友)语音交友首页
             openActivityWithUrl(MainActivity.class, destinationUrl);
        } else if (destinationUrl.startsWith("app://dialogs/flash")) {
            AppCompatActivity mCurrentActivity = RuntimeData.getInstance().getCurrentActivity();
            if (mCurrentActivity == null) {
                return;
            }
            StartFlashDialog flashDialog = new StartFlashDialog(mCurrentActivity);
            flashDialog.loadProfile(destinationUrl);
            flashDialog.show();
        } else if (destinationUrl.startsWith("app://open_notice")) {// 去通知栏设置
            AppUiUtils.openAppSettings(RuntimeData.getInstance().getCurrentActivity());
        } else if (destinationUrl.startsWith("app://users/mobile_auth")) {// 绑定手机号界面
            openActivity(BindPhoneActivity.class);
        } else if (destinationUrl.startsWith("app://users/complain")) {// 打开举报界面
            String userID = new ClientUrl(destinationUrl).getQuery("user_id");
            openActivityWithUrl(ReportActivity.class, userID);
        } else {
            openActivity(MainActivity.class);
        }
    }
}
