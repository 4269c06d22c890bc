/*
 * App-level controller that turns server pushes and routed requests into UI on whatever activity
 * RuntimeData reports as current. That UI covers recharge prompts, VIP tips, gift animations,
 * ask-gift and notify dialogs, account-offline handling and voice-call dialogs. Most handlers
 * return early when there is no current activity. Voice-call work goes through one lazily created
 * VoiceCallManager, whose call state also decides where gift animations are drawn and whether
 * recharge choices are reported. Both recharge dialogs share one listener, which reads the URL
 * stored by the last showDiamondsInsufficient call.
 */
package com.tordavel.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.impl.BaseFunctionRouterImpl;
import com.app.dialog.PermissionConfirmDialog;
import com.app.callback.LoginCallback;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.ShareB;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.bean.AskGift;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.SystemGuide;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Const;
import com.app.util.LocalManageUtil;
import com.app.util.MLog;
import com.app.util.Util;
import com.tordavel.app.R;
import com.tordavel.app.activity.AnchorAuthenticationActivity;
import com.tordavel.app.activity.LoginActivity;
import com.tordavel.app.activity.RealNameAuthenticationActivity;
import com.tordavel.app.activity.WebActivity;
import com.tordavel.app.dialog.AccountOfflineDialog;
import com.tordavel.app.dialog.DiamondsInsufficientDialog;
import com.tordavel.app.dialog.GiveDiamondsDialog;
import com.tordavel.app.dialog.GiveGiftDialog;
import com.tordavel.app.dialog.RechargeVipDialog;
import com.tordavel.app.util.AppUiUtils;

import org.dync.giftlibrary.GiftControl;

public abstract class BaseAppController extends BaseFunctionRouterImpl {

    /**
     * Set by showDiamondsInsufficient, possibly to null or empty, and read when a recharge dialog
     * is confirmed.
     */
    private String pendingRechargeUrl;

    /**
     * Created on first need by showVoiceDialog, voiceCall or requestVoiceDialog; the other voice
     * methods treat null as no call.
     */
    private  VoiceCallManager voiceDialogManager;
    private RechargeVipDialog rechargeVipDialog;
    /**
     * The activity the cached VIP dialog was built on; showVipTip compares it with the current
     * activity and rebuilds the dialog when they differ.
     */
    private Activity rechargeVipOwner;
    /**
     * The last ask-gift dialog, reused while it is still showing.
     */
    private GiveGiftDialog giftDialog ;


    /**
     * Shared by both dialog types in showDiamondsInsufficient; each button first reports the
     * choice to an ongoing voice call.
     */
    private   PermissionConfirmDialog.ConfirmListener rechargeClickListener=new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            reportRechargeAction("recharge");
            // With no stored URL, the default diamond products page is opened; otherwise the
            // server's recharge URL is opened.
            if (TextUtils.isEmpty(pendingRechargeUrl)) {
                openWebUrl("/m/products/diamond",true);
            }else{
                openWebUrl(pendingRechargeUrl, true);
            }
        }

        @Override
        public void cancel() {
            reportRechargeAction("close");

        }
    };

    @Override
    public void openWebUrl(String URLStr, boolean isRightToLeft) {
        // Appends the supported SDK list as a query parameter, using "&" or "?" depending on
        // whether the URL already has a query; e.g. "/m/products/diamond" becomes
        // "/m/products/diamond?sdks=...". The URL must not be null.
        if (URLStr.contains("?")){
            URLStr = URLStr+"&sdks="+ Util.getSupportSdk(RuntimeData.getInstance().getContext());
        }else{
            URLStr = URLStr+"?sdks="+ Util.getSupportSdk(RuntimeData.getInstance().getContext());
        }
        openWebPage(WebActivity.class, URLStr, isRightToLeft);
    }

    @Override
    public void onPushMessage(MsgP msgP) {
        // Push messages are only logged here; their client URL is not opened.
        MLog.i(Const.ANSEN, "推送过来协议地址:" + msgP.getClient_url());

    }

    @Override
    public void saveAccount(String countryCode, String phone) {
        // After the parent saves the account, the language choice is reset and both runtime stores
        // are marked logged out; then the login screen opens in a new task that clears the
        // existing back stack.
        super.saveAccount(countryCode, phone);
        resetLanguage();
        RuntimeData.getInstance().setLoginStatus(false);
        BaseRuntimeData.getInstance().setLoginStatus(false);
        openActivityWithCode(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    }

    @Override
    public void showAccountOffline(MsgP msgP) {
        // Acts only while logged in, and clears that status below, so a repeated offline push
        // after the first one does nothing.
        if (RuntimeData.getInstance().getLoginStatus()) {
            super.onAccountOffline(msgP.getSid());
            RuntimeData.getInstance().setLoginStatus(false);
            BaseRuntimeData.getInstance().setLoginStatus(false);
            // The login flags and the push's sid are updated before the activity check, so this
            // state changes even when no activity is showing.
            RuntimeData.getInstance().setSid(msgP.getSid());

            resetLanguage();
            final AppCompatActivity mCurrentActivity = RuntimeData.getInstance().getCurrentActivity();
            if (mCurrentActivity == null) {
                return;
            }
            AccountOfflineDialog accountOfflineDialog = new AccountOfflineDialog(mCurrentActivity,msgP.getBody());
            accountOfflineDialog.show();
        }
    }
    private void resetLanguage() {
        // Without a current activity, the saved language is left unchanged.
        AppCompatActivity currentActivity = RuntimeData.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            // Saves language index 0, then reports the resulting saved language to the update API
            // under the key "lang".
            LocalManageUtil.saveSelectLanguage(currentActivity, 0);
            String localSaveLanguage = LocalManageUtil.getLocalSaveLanguage(currentActivity);
            AppController. getUpdateApi().saveVersion("lang",localSaveLanguage);
        }
    }

    @Override
    public void showVoiceDialog(VoiceDialog voiceDialog) {
        // An error URL in the dialog data is opened first; the manager still receives the dialog
        // afterwards, even a null one.
        if (voiceDialog!=null){
            if (!TextUtils.isEmpty(voiceDialog.getError_url())){
                openUrl(voiceDialog.getError_url());
            }
        }
        if (voiceDialogManager==null){
            voiceDialogManager=new VoiceCallManager();
        }
        voiceDialogManager.showDialog(voiceDialog);
    }

    @Override
    public void voiceCall(VoiceDialog voiceDialog) {
        if (voiceDialogManager==null){
            voiceDialogManager=new VoiceCallManager();
        }
        voiceDialogManager.showVoiceDialog(voiceDialog, true);
    }

    @Override
    public void requestVoiceDialog(String room_id, String nim_id) {
        if (voiceDialogManager==null){
            voiceDialogManager =new VoiceCallManager();
        }
        voiceDialogManager.requestVoiceDialog(room_id,nim_id);
    }

    @Override
    public void refreshVoiceDialog() {
        // Refresh is skipped when no manager has been created yet.
        if (voiceDialogManager!=null){
            voiceDialogManager.refreshDialog();
        }
    }

    @Override
    public void showAskGift(AskGift askGift) {
        final AppCompatActivity activity =  RuntimeData.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A dialog that is already showing is rebound to the new gift and sender instead of a
        // second dialog being stacked on top.
        if (giftDialog !=null &&giftDialog.isShowing()){
            this.giftDialog.bindGift(askGift.getGift(), askGift.getSender().getId());
        }else{
            GiveGiftDialog tmpDialog = new GiveGiftDialog(activity,askGift.getGift(), askGift.getSender().getId());
            this.giftDialog =tmpDialog;
            tmpDialog.show();
        }

    }

    @Override
    public void showSystemGuide(SystemGuide guide) {
        // Guides are shown only through an existing voice manager and only for position "dialog";
        // all others are dropped.
        if (voiceDialogManager!=null){
            if (TextUtils.equals(guide.getPosition(),"dialog"))
                voiceDialogManager.showGuide(guide);
        }

    }

    @Override
    public boolean isVoiceCalling() {
        // With no manager, no call has been set up, so this returns false.
        if (voiceDialogManager !=null){
            return voiceDialogManager.isCalling();
        }
        return false;
    }

    /**
     * Created against the activity that is current at the first gift, then reused for later gifts.
     */
    private GiftControl giftControl;
    @Override
    public void showGift(Gift gift) {
        MLog.i("ansen","showGift 显示礼物动画");
        boolean isCalling=false;
        // During a call, gifts are drawn in the call dialog's layout; otherwise they go into a
        // container in the current activity's content view.
        if (voiceDialogManager !=null&&voiceDialogManager.isCalling()){
            isCalling=true;
        }
        final boolean finalIsCalling = isCalling;
        final AppCompatActivity activity =  RuntimeData.getInstance().getCurrentActivity();
        if (activity == null) {
            MLog.i("ansen","showGift currentActivity==null");
            return;
        }
        if (giftControl == null) {
            giftControl = new GiftControl(activity);
            giftControl.setMaxGift(2).setHideMode(false).setCustormAnim(new org.dync.giftlibrary.widget.CustormAnim());
        }
        if (finalIsCalling){
            giftControl.setGiftLayout(voiceDialogManager.getDialogLayout());
        }else{
            ViewGroup viewById = (ViewGroup) activity.findViewById(android.R.id.content);
            MLog.i("ansen","是否已经添加:"+String.valueOf(viewById.findViewById(R.id.ll_gift_parent)));
            // The gift container is added once per activity; if it already exists, the control
            // is pointed at that existing container.
            if ( viewById.findViewById(R.id.ll_gift_parent)==null){//避免多次添加
                View inflate = LayoutInflater.from(activity).inflate(R.layout.layout_gift_contain, null);
                viewById.addView(inflate);
                LinearLayout ll_gift_parent = (LinearLayout) inflate.findViewById(R.id.ll_gift_parent);
                giftControl.setGiftLayout(ll_gift_parent);
            }else{
                giftControl.setGiftLayout((LinearLayout) viewById.findViewById(R.id.ll_gift_parent));
            }

        }
        org.dync.giftlibrary.widget.GiftModel giftModel = new org.dync.giftlibrary.widget.GiftModel();
        // created_at is multiplied by 1000L, treating it as seconds, e.g. 1700 becomes 1700000 ms;
        // the count starts at 1 and setHitCombo below applies the gift's num.
        giftModel.setGiftId(gift.getId())// 礼物 ID
                .setGiftName(gift.getName())   // 礼物名称
                .setGiftCount(1)      //礼物数量
                .setGiftPic(gift.getImage_url()) // 礼物图片路径
                .setSendUserId(""+gift.getSender().getId())  //用户 ID
                .setSendUserName(gift.getSender().getNickname())        // 用户名称
                .setSendUserPic(gift.getSender().getAvatar_url()) // 用户头像网络路径
                .setSendUserDefaultPic(AppUiUtils.getDefaultAvatarResource(gift.getSender().getSex()))  // 用户头像 资源路径
                .setSendGiftTime(Long.valueOf(gift.getCreated_at()*1000L)) // 设置礼物显示时间
                .setCurrentStart(false);
        MLog.i("ansen","用户性别:"+gift.getSender().getSex());
        giftModel.setHitCombo(gift.getNum()); // 礼物数量
        giftModel.setHighlight(gift.getHighlight());
        giftControl.loadGift(giftModel);
    }

    @Override
    public void showVipTip(String title, String content) {
        if (RuntimeData.getInstance().getCurrentActivity() == null) {
            return;
        }
        // Rebuilt when there is no dialog or the current activity is not its owner, so the tip
        // appears on the screen now in front.
        if (rechargeVipDialog == null || rechargeVipOwner != RuntimeData.getInstance().getCurrentActivity()) {
            rechargeVipOwner = RuntimeData.getInstance().getCurrentActivity();
            rechargeVipDialog = new RechargeVipDialog(rechargeVipOwner);
        }
        rechargeVipDialog.setContent(title);
        rechargeVipDialog.setProductPath(content);
        // Content is updated before the isShowing check, so an open dialog takes the new text
        // without being shown twice.
        if (rechargeVipDialog.isShowing()) {
            return;
        }
        rechargeVipDialog.show();
    }

    @Override
    public void showDiamondsInsufficient(String msg, String rechargeUrl) {
        Activity currentActivity = RuntimeData.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        // Stored before any branch, so the shared listener uses this call's URL even when it is
        // empty.
        this.pendingRechargeUrl = rechargeUrl;
        if (!TextUtils.isEmpty(rechargeUrl)) {
            Uri uri=Uri.parse(rechargeUrl);
            String ui_type = uri.getQueryParameter("ui_type");
            // Only a URL with ui_type=2 gets the diamonds dialog; any other or missing value, and
            // an empty URL, fall through to the confirm dialog with msg.
            if (TextUtils.equals("2",ui_type)){
                DiamondsInsufficientDialog diamondsInsufficientDialog = new DiamondsInsufficientDialog(currentActivity);
                diamondsInsufficientDialog.setCallback(rechargeClickListener);
                diamondsInsufficientDialog.show();
                return;
            }

        }
        PermissionConfirmDialog confirmDialog = new PermissionConfirmDialog(currentActivity, msg);
        confirmDialog.setCancelText(currentActivity.getString(R.string.think_again));
        confirmDialog.setConfirmText(currentActivity.getString(R.string.to_recharge));
        confirmDialog.setListener(rechargeClickListener);
        confirmDialog.show();
    }

    private void reportRechargeAction(String action) {
        // Reports only while the manager has a call id; the reply is ignored.
        if (voiceDialogManager != null && !TextUtils.isEmpty(voiceDialogManager.getCallId())) {
            AppController.getVoiceDialogApi().unlikeVoiceDialog(voiceDialogManager.getCallId(), action, new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP responseP) {

                }
            });
        }
    }

    @Override
    public void showNotify(Notify notify) {
        AppCompatActivity currentActivity=RuntimeData.getInstance().getCurrentActivity();
        if (currentActivity==null) return;
        // Only give-diamond notifies show anything; all others are dropped.
        if (notify.isGiveDiamond()) {
            GiveDiamondsDialog giveDiamondsDialog=new GiveDiamondsDialog(currentActivity);
            giveDiamondsDialog.setCount(notify.getDiamond());
            giveDiamondsDialog.setContent(notify.getDescription());
            giveDiamondsDialog.show();
        }
    }


    @Override
    public void showAnchorAuth(String url) {
        final AppCompatActivity mCurrentActivity = RuntimeData.getInstance().getCurrentActivity();
        if (mCurrentActivity == null) {
            return;
        }
        // The url argument is shown as the dialog's message; confirming opens the authentication
        // screen regardless of its value.
        PermissionConfirmDialog confirmDialog = new PermissionConfirmDialog(mCurrentActivity, url);
        confirmDialog.setListener(new PermissionConfirmDialog.ConfirmListener() {

            @Override
            public void confirm() {
                openActivity(AnchorAuthenticationActivity.class);
            }
        });
        confirmDialog.show();
    }
    @Override
    public void showRealNameAuth(String url) {
        final AppCompatActivity mCurrentActivity = RuntimeData.getInstance().getCurrentActivity();
        if (mCurrentActivity == null) {
            return;
        }
        PermissionConfirmDialog confirmDialog = new PermissionConfirmDialog(mCurrentActivity, url);
        confirmDialog.setListener(new PermissionConfirmDialog.ConfirmListener() {

            @Override
            public void confirm() {
                openActivity(RealNameAuthenticationActivity.class);
            }
        });
        confirmDialog.show();
    }
    private String tipUrl="";

    @Override
    public void setTipUrl(String url) {
        // A non-empty URL starts the timer before it is stored; an empty or null URL just replaces
        // the stored value.
        if (!TextUtils.isEmpty(url)){
            startTopAppTimer();
        }
        this.tipUrl=url;
    }

    private void startTopAppTimer() {
        // Ticks about every 2 s over 6 s; each tick calls bringAppToFront with false only while
        // the app is not in the foreground, and onFinish then calls it with true.
        new CountDownTimer(6000, 2000) {
            public void onTick(long millisUntilFinished) {
                Context context = RuntimeData.getInstance().getContext();
                boolean appInForeground = AppUiUtils.isAppInForeground(context);
                MLog.i("ansen","context:"+context +" 是否前台:"+appInForeground);
                if (context != null && !AppUiUtils.isAppInForeground(context)) {
                    MLog.i("ansen","AppUtil.setTopApp false");
                    AppUiUtils.bringAppToFront(context, false);
                }
            }
            public void onFinish() {
                Context context = RuntimeData.getInstance().getContext();
                MLog.i("ansen","AppUtil.setTopApp true");
                AppUiUtils.bringAppToFront(context, true);
            }
        }.start();
    }

    @Override
    public String getTipUrl() {
        return tipUrl;
    }

    @Override
    public boolean isPushEnabled() {
        AppCompatActivity currentActivity = RuntimeData.getInstance().getCurrentActivity();
        // Push counts as enabled only while the current activity is a WebActivity.
        return currentActivity != null && currentActivity instanceof WebActivity;
    }

    @Override
    public void shareContent(ShareB bean) {

    }

    @Override
    public void submitRealName(String title, String content, String comment, String shareDes, DataCallback<GeneralResultP> mDataCallback) {

    }

    @Override
    public void onAppStart() {

    }

    @Override
    public void onAppStop() {

    }

    @Override
    public void dismissVoiceDialog(VoiceDialog voiceDialog) {
    }

    @Override
    public void loadUrlList(DataCallback<ProtocolUrlListP> dataCallback) {

    }

    @Override
    public void bindAccount(String email, final LoginCallback callback) {
    }

    @Override
    public void loadThemes(DataCallback<ClientThemesP> dataCallback) {
        // No theme package for this app: answer "no theme" so the start-up template step goes on.
        dataCallback.dataCallback(null);
    }

    @Override
    public void onAppRestart() {
    }
}
