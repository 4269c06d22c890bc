/*
 * Runs the voice-call screen flow on top of the current SimpleCoreActivity. requestVoiceDialog
 * asks voiceController for a call and passes the result to showVoiceDialog, which shows or updates
 * the one VoiceChatDialog. Pushed updates arrive through showDialog. State is kept in voiceDialog
 * (the current call), callDialog and the calling flag. Dismissing a dialog that is still ringing
 * shows it again, either within five seconds or as soon as the user switches activity. Narrowing a
 * dialog during a joined channel swaps it for a floating window, and tapping that window brings
 * the dialog back.
 */
package com.tordavel.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.activity.SimpleCoreActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.SystemGuide;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.MLog;
import com.app.util.Util;
import com.app.xagora.AgoraManager;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.yhao.floatwindow.FloatActivity;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;
import com.tordavel.app.R;
import com.tordavel.app.dialog.VoiceChatDialog;
import com.tordavel.app.util.AppUiUtils;

public class VoiceCallManager {


    /**
     * 当前对话
     * */
    private VoiceDialog voiceDialog;

    /**
     * The only dialog instance. While it is showing, new states go to updateDialog instead of
     * building a new dialog. A new instance replaces it each time showVoiceDialog reaches the
     * build step.
     */
    private VoiceChatDialog callDialog;

    /**
     * True from the start of requestVoiceDialog until its callback runs. While it is true,
     * showVoiceDialog drops call or accept dialogs that did not come from this request, and
     * isCalling reports a call in progress.
     */
    private boolean calling = false;

    /**
     * Narrowing stores the call and shows the floating window only when the channel is joined.
     * Otherwise the call is stored but nothing is shown. Hanging up forgets the call and removes
     * any floating window.
     */
    private VoiceChatDialog.CallWindowListener dialogListener=new VoiceChatDialog.CallWindowListener() {
        @Override
        public void onNarrow(VoiceDialog voiceCall) {
            VoiceCallManager.this.voiceDialog = voiceCall;
            MLog.i("dev","isConnection:"+AgoraManager.getInstance().isChannelJoined());
            if(AgoraManager.getInstance().isChannelJoined()){
                showFloatWindow();
            }
        }

        @Override
        public void onHangUpCallback() {
            voiceDialog = null;
            FloatWindow.destroy();

        }
    };


    /**
     * Acts only when no channel is joined. A hung-up dialog clears the current call. A dialog that
     * is still ringing (isCall) is shown again by a timer. In any other state the dismissal is
     * left as it is.
     */
    private DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            //如果不是正在通话中,则检查当前对话是否被关闭,如果没有关闭,
            // 则延迟五秒执行,再次弹出来,提醒被叫人接听呼叫
            if (!AgoraManager.getInstance().isChannelJoined()) {
                if (callDialog.isHungUp) {//是否挂机了
                    voiceDialog = null;
                } else if (voiceDialog.isCall()) {
                    // Runs for 5000 ms and ticks every 100 ms, so about 50 onTick checks happen
                    // before onFinish. Showing again early happens only when the current activity
                    // differs from callDialog.activity3.
                    new CountDownTimer(5000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            //五秒内切换了界面,则立即再次弹出
                            Activity activity = RuntimeData.getInstance().getCurrentActivity();
                            // cancel() does not return, so the next check still runs. With a null
                            // activity it differs from callDialog.activity3 and calls showDialog,
                            // which then exits on the null activity.
                            if (activity == null) {
                                cancel();
                            }
                            if (activity != callDialog.activity3) {
                                cancel();
                                showDialog(voiceDialog);
                            }
                        }

                        @Override
                        public void onFinish() {
                            //时间到再次弹出来,如果activity是空了,做关闭及状态处理
                            Activity activity = RuntimeData.getInstance().getCurrentActivity();
                            // At the end of the timer there is no usable activity to show on, so
                            // the dialog's own close handling runs instead.
                            if (activity == null || activity.isFinishing()) {
                                callDialog.onClose();
                            } else {
                                showDialog(voiceDialog);
                            }
                        }
                    }.start();
                }
            }
        }
    };

    /**
     * Supplies loadVoiceDialogWithOwner for outgoing requests.
     */
    private VoiceDialogApi voiceController=AppController.getVoiceDialogApi();

    /**
     * 异步请求对话
     * */
    public synchronized void requestVoiceDialog(String showUserUid, String cardUid) {
        AppCompatActivity activity= RuntimeData.getInstance().getCurrentActivity();
        // Any other activity type makes the request a no-op: there is no progress, no request, and
        // calling is left unchanged.
        if(activity instanceof SimpleCoreActivity){
            // Set before the network request, so an incoming ringing dialog that arrives meanwhile
            // is dropped by the guard in showVoiceDialog.
            calling=true;
            SimpleCoreActivity simpleCoreActivity = (SimpleCoreActivity) activity;
            simpleCoreActivity.showProgress(R.string.get_voice_dialog_wait,false,true);
            voiceController.loadVoiceDialogWithOwner(showUserUid, cardUid, new DataCallback() {

                @Override
                public void dataCallback(Object data){
                    callback((VoiceDialog) data);
                }

                public void callback(VoiceDialog voiceCall){
                    simpleCoreActivity.hideProgress();
                    BasePresenter presenter=simpleCoreActivity.getCurrentPresenter();
                    // The response is used only when the activity has a presenter and
                    // checkResponse accepts it. Success opens the dialog with isCalling true so it
                    // passes the calling guard. Otherwise the server's reason is shown.
                    if (presenter!=null && presenter.checkResponse(voiceCall,true)) {
                        if (voiceCall.isErrorNone()) {
                            showVoiceDialog(voiceCall,true);
                        } else if (!TextUtils.isEmpty(voiceCall.getError_url())) {
                            // A refusal with a recharge link (balance too short) offers the recharge page.
                            AppController.getMainApiImpl().showDiamondsInsufficient(voiceCall.getError_reason(), voiceCall.getError_url());
                        } else {
                            simpleCoreActivity.showToast(voiceCall.getError_reason());
                        }
                    }else {
                        // A failed check with a non-null response shows nothing from here. Only a
                        // missing response gets the generic failure toast.
                        if(voiceCall==null){
                            simpleCoreActivity.showToast(R.string.get_voice_dialog_fail);
                        }
                    }
                    // Cleared on every path through the callback, so incoming calls can be shown
                    // again.
                    calling = false;
                }
            });
        }
    }

    /****
     * 处理对话框逻辑
     *
     * */
    synchronized public void showDialog(VoiceDialog voiceCall) {
        // Used for pushed or re-shown calls, so the calling guard applies to them.
        showVoiceDialog(voiceCall, false);
    }

    /**
     * isCalling is true for a call this user requested or accepted, which must get past the
     * calling guard below.
     */
    synchronized void showVoiceDialog(VoiceDialog voiceCall,boolean isCalling) {
        if(voiceCall==null){
            MLog.i("dev","voiceCall==null");
            return;
        }
        // Example: while a request of our own is pending (calling true), a pushed dialog with
        // isCall arrives with isCalling false and is dropped. A pushed close or reject is not
        // matched here and goes on to the close handling.
        if(!isCalling&&calling&&(voiceCall.isCall()||voiceCall.isAccept())){
            MLog.i("正在呼叫别人");
            return;
        }
        // A call whose id VoiceChatDialog.voiceController reports as the last closed one is ended
        // through endCall(id, false) instead of being shown again.
        if (VoiceChatDialog.voiceController != null && VoiceChatDialog.voiceController.isLastCloseCall(voiceCall.getId())) {
            MLog.r("dialog already close:" + voiceCall.getId());
            VoiceChatDialog.voiceController.endCall(voiceCall.getId(), false);
            return;
        }
        AppCompatActivity activity= RuntimeData.getInstance().getCurrentActivity();
        if(activity==null){
            MLog.i("dev","activity==null");
            return;
        }
        if(activity instanceof SimpleCoreActivity){
            SimpleCoreActivity simpleCoreActivity = (SimpleCoreActivity) activity;
            // Every state change, including close, reaches the showing dialog through
            // updateDialog. The close branch below runs only when no dialog is showing, for
            // instance while the floating window stands in for it.
            if(callDialog!=null && callDialog.isShowing()){
                MLog.r("dev","dialog action:"+voiceCall.getId()+" "+voiceCall.getAction());
                this.voiceDialog=voiceCall;
                callDialog.updateDialog(voiceCall);
                return;
            }
            // Terminal states never build a new dialog. They act only when their id matches the
            // current call. In that case they close the dialog, remove the floating window and
            // toast the call's description.
            if(voiceCall==null||voiceCall.isClose()||voiceCall.isCancel()||voiceCall.isTimeout()||voiceCall.isReject()){
                if(this.voiceDialog!=null&& TextUtils.equals(this.voiceDialog.getId(),voiceCall.getId())){
                    MLog.r("dev","dialog:"+voiceCall.getId()+" action:"+voiceCall.getAction());
                    if(callDialog!=null){
                        callDialog.onClose();
                        // The current call is cleared only when a dialog object exists to close.
                        voiceDialog=null;
                    }
                    FloatWindow.destroy();
                    simpleCoreActivity.showToast(voiceCall.getDescription());
                }

                return;
            }
            MLog.r("dev","dialog:"+voiceCall.getId()+" back:"+RuntimeData.getInstance().getBack());
            // Builds nothing on an activity that Util.isActivityUseable rejects, so the call stays
            // in its previous state.
            if(!Util.isActivityUseable(activity)){
                MLog.r("dev","dialog:"+voiceCall.getId()+" activity unable,return");
                return;
            }
            voiceDialog=voiceCall;
            callDialog = new VoiceChatDialog(simpleCoreActivity,voiceCall);
            // Both listeners are attached before show, so narrowing, hang-up and dismissal of this
            // instance reach the handlers above.
            callDialog.setCallListener(dialogListener);
            callDialog.setOnDismissListener(dismissListener);
            // If show throws, the dialog's close handling runs so the call does not stay
            // half-open.
            try {
                callDialog.show();
            }catch (Exception e){
                e.printStackTrace();
                callDialog.onClose();
            }
        }
    }

    /**
     * Forwards to the dialog's stopPolling. Does nothing when no dialog has been built.
     */
    public void refreshDialog(){
        if (callDialog==null){
            return;
        }
        callDialog.stopPolling();
    }


    /**
     * The guide is dropped when no dialog is showing.
     */
    public void showGuide(SystemGuide guide) {
        if (callDialog != null && callDialog.isShowing()) {
            callDialog.showSystemGuide(guide);
        }
    }

    /**
     * 显示悬浮窗
     * */
    private void showFloatWindow(){
        // The application-level context from RuntimeData is used, because the window can outlive
        // any single activity.
        Context context = RuntimeData.getInstance().getContext();
        MLog.i("dev","showFloatWindow context:"+context);
        if (context == null) {
            return;
        }
        //如果有权限,则显示悬浮窗
        //是否有悬浮窗的权限
        MLog.r("是否有悬浮窗权限:"+AppUiUtils.hasFloatPermission(context));
        // PermissionUtil.hasPermission checks the overlay permission. When it is missing, the permission is requested
        // instead of the window being shown.
        if (PermissionUtil.hasPermission(context)) {
            MLog.i("dev","realShowFloatWindow");
            displayFloatWindow();
            return;
        }
        //没有权限,则请求悬浮窗权限
        MLog.i("dev","请求悬浮窗权限 context:"+context);
        // The request result decides the outcome: a grant shows the window, and a refusal falls
        // back to showing the full dialog again.
        FloatActivity.request(context, new PermissionListener() {
            @Override
            public void onSuccess() {
                //有权限了,显示
                MLog.r("dev","请求悬浮窗权限成功");
                displayFloatWindow();
            }

            @Override
            public void onFail() {
                //没有权限了,则直接弹出
                MLog.r("dev","请求悬浮窗权限失败");
                FloatWindow.destroy();
                showDialog(voiceDialog);
            }
        });
    }

    /**
     * Replaced on each displayFloatWindow. The parse callback below always draws into the latest
     * view.
     */
    private SVGAImageView svga;
    /**
     * A parse error is ignored, which leaves the floating window without its animation.
     */
    private SVGAParser.ParseCompletion callback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
            com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
            svga.setImageDrawable(drawable);
            svga.startAnimation();
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Tapping the floating window swaps it back for the dialog when the app is in the foreground.
     * Otherwise it only brings the app forward and leaves the window in place.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RuntimeData.getInstance().getCurrentActivity() == null) {
                return;
            }
            Context context = RuntimeData.getInstance().getContext();
            if (context == null) {
                return;
            }
            if (AppUiUtils.isAppInForeground(context)) {
                FloatWindow.destroy();
                showDialog(voiceDialog);
            } else {
                AppUiUtils.bringAppToFront(context, true);
            }
        }
    };

    /**
     * Created once with the context RuntimeData holds when this manager is built.
     */
    private SVGAParser svgaParser = new SVGAParser(RuntimeData.getInstance().getContext());
    private ImageLoader imageLoader = new ImageLoader(-1);

    /**
     * Checks the channel again because the permission result can arrive after the call has ended.
     */
    private void displayFloatWindow(){
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) {
            return ;
        }
        if(!AgoraManager.getInstance().isChannelJoined()){
            return;
        }
        MLog.i("dev","1111 realShowFloatWindow");
        //有权限,则直接显示
        View view = LayoutInflater.from(context).inflate(R.layout.layout_float_window, null);
        svga= (SVGAImageView)view.findViewById(R.id.svga);
        svgaParser.parse("calling_loading.svga", callback);
        ImageView ivAvatar = (ImageView)view.findViewById(R.id.iv_avatar);
        // Depends on voiceDialog being non-null. onNarrow stores the call before it calls
        // showFloatWindow.
        User owner=voiceDialog.getShowUser();
        imageLoader.displayImage(owner.getAvatar_url(),ivAvatar, AppUiUtils.getDefaultAvatarResource(owner.getSex()));
        view.setOnClickListener(clickListener);
                MLog.r("dev", "开始显示悬浮窗");
                // setDesktopShow(true) lets the window stay up outside the app, which is the case
                // clickListener handles by bringing the app to the front.
                FloatWindow.with(context)
                        .setView(view)
                        .setX(0, 0.15f)
                        .setY(0, 0.15f)
                        .setWidth(0, 0.8f)
                        .setHeight(1, 0.3f)
                        .setMoveType(3, 0, 0)
                        .setMoveStyle(500, new BounceInterpolator())
                        .setDesktopShow(true)
                        .build();
    }

    /**
     * True if any of three things holds: a dialog is showing, an audio channel is joined, or a
     * request is still waiting for its reply.
     */
    public boolean isCalling() {
        return (callDialog != null && callDialog.isShowing())|| AgoraManager.getInstance().isChannelJoined()||calling;
    }

    /**
     * Callers must only use this after a dialog has been built, because callDialog is dereferenced
     * without a check.
     */
    public LinearLayout getDialogLayout(){
        return callDialog.getGiftParent();
    }

    /**
     * Returns an empty string when there is no current call.
     */
    public String getCallId() {
        if (voiceDialog != null) {
            return voiceDialog.getId();
        }
        return "";
    }
}
