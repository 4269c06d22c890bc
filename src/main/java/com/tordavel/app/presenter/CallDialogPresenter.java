/*
 * Drives one voice call dialog: it answers, ends or cancels calls through VoiceDialogApi, reports
 * channel status, and runs a timer for the call. The timer runs on a background thread that posts
 * a message once per second to a Handler on the constructing thread, and the Handler either
 * updates the view's duration display or closes the view on timeout. While reportEnabled is set,
 * the timer thread also sends a report every six seconds, and a report error with code -1 stops
 * the timer and closes the view. lastCloseCallId keeps the most recently rejected or ended call id
 * so callers can recognise that call later. startTimer must run before any ticks arrive, and
 * stopTimer or release ends the timer, sending one last report if time has elapsed.
 */
package com.tordavel.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.executor.ExecutorManager;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.Presenter;
import com.app.util.AudioPlay;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.view.VoiceDialogManageView;

public class CallDialogPresenter extends Presenter {
    private VoiceDialogManageView view;
    private VoiceDialogApi dialogController;
    private UserApi accountController;

    private String callId;
    private String otherUserId;

    private final int dialogStatus = 1;

    private Thread timerThread = null;
    /**
     * Id the timer thread runs for: the loop keeps going only while this is non-empty, so setting
     * it to "" or null ends the loop at its next check.
     */
    private String timerCallId = null;
    private Handler timerHandler = null;
    /**
     * Written by the timer thread and by setElapsedSeconds and stopTimer, and read on the
     * Handler's thread in onTimerTick.
     */
    private int elapsedSeconds = 0;
    private boolean reportEnabled = false;
    /**
     * A value of -1 or any value of 0 or less means no timeout, because onTimerTick only closes on
     * a positive value.
     */
    private int timeoutSeconds = -1;

    /**
     * Starts empty, so isLastCloseCall returns false until respondToCall rejects a call or endCall
     * runs.
     */
    private String lastCloseCallId = "";

    public CallDialogPresenter(VoiceDialogManageView view) {
        this.view = view;
        dialogController = AppController.getVoiceDialogApi();
        accountController = AppController.getUserApi();
        MLog.i("ansen","CallDialogPresenter init");

        // A Handler created without a Looper argument binds to the constructing thread's looper,
        // so ticks sent from the timer thread run onTimerTick on that thread. Only message type 1
        // is handled.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int type = msg.what;
                if (type == 1) {
                    onTimerTick();
                }
            }
        };
        audioPlayer = new AudioPlay();
    }
    /**
     * Field initializers run before the constructor body whatever their position, so this null is
     * set first and then replaced by the AudioPlay created in the constructor.
     */
    private AudioPlay audioPlayer = null;
    /**
     * 播放背景声音
     */
    public void playRingtone(){
        MLog.i("来电声音");
        audioPlayer.play(RuntimeData.getInstance().getContext(),"audio/avchat_connecting.mp3",true);
    }

    /**
     * 停止播放
     */
    public void stopSound(){
        MLog.i("ansen","停止声音");
        if (audioPlayer != null){
            audioPlayer.stopPlay();
        }
    }

    /**
     * 播放关闭声音
     */
    public void playCloseSound(){
        MLog.i("播放结束声音");
        audioPlayer.play(RuntimeData.getInstance().getContext(),"audio/close.mp3",false);
    }

    /**
     * 获取时长触发事件
     */
    private void onTimerTick() {
        if (view == null) {
            return;
        }
        // The timeout applies only while reporting is off. For example, with timeoutSeconds 30 and
        // reportEnabled false, the tick that reads elapsedSeconds equal to 30 closes the view
        // instead of showing the duration. Because the test is an equality, only that exact count
        // triggers it.
        if (reportEnabled == false && timeoutSeconds > 0 && elapsedSeconds == timeoutSeconds) {
            // 时间到了
            view.onClose();
            return;
        }
        view.showDuration(elapsedSeconds);
    }

    /**
     * stopTimer runs before reportEnabled is cleared here, so the final reportTime inside
     * stopTimer can still send the elapsed time.
     */
    public void release() {
        super.onDestroy();
        stopTimer();
        timerCallId = null;
        callId = null;
        reportEnabled = false;
    }

    /**
     * Both this method and setLastCloseCallId lock the presenter, so a read never overlaps a
     * write. A non-empty stored id with a null argument throws a NullPointerException.
     */
    public boolean isLastCloseCall(String callId) {
        synchronized (this) {
            MLog.i("lastCloseCallId", lastCloseCallId);
            if (TextUtils.isEmpty(lastCloseCallId)) {
                return false;
            }
            if (callId.equals(lastCloseCallId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void setLastCloseCallId(String callId) {
        synchronized (this) {
            lastCloseCallId = callId;
        }
    }

    public void setView(VoiceDialogManageView view){
        if (this.view != null){
            this.view = null;
        }
        this.view = view;
    }

    /**
     * response is compared with "reject" and "accept". A rejected call is marked as closed before
     * the request is sent, so it is recognised even while the request is still in flight.
     */
    public void respondToCall(final String callId, final String response) {
        if (response.equals("reject")) {
            setLastCloseCallId(callId);
        }
        MLog.r("response:" + response + " " + callId);
        dialogController.loadDialogPair(callId, response, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(int tag, VoiceDialog responseInfo) {
                handleResponse(tag, responseInfo);

            }

            public void handleResponse(int tag, VoiceDialog responseInfo) {
                // Tag -2 returns before requestDataFinish, so the view's loading state is left
                // unchanged.
                if (tag == -2) {
                    return;
                }
                view.requestDataFinish();
                if (!isValidResponse(responseInfo, true)) {
                    // A null response closes the view whatever the response was, and it shows the
                    // failure toast only for "accept". A non-null response that fails validation
                    // returns without closing the view.
                    if (responseInfo == null) {
                        MLog.r("接听访问服务器失败:" + response);
                        if (response.equals("accept")) {
                            view.showToast(R.string.get_voice_dialog_accept_fail);
                        }
                        view.onClose();
                    }
                    return;
                }
                MLog.r("response code:" + responseInfo.getError() + " " + responseInfo.getError_reason());
                // Only "accept" acts on the result. With error 0, isCall chooses between
                // onCallAccepted and onDialogAccepted, and any other error shows its reason and
                // closes the view. A "reject" result is only logged.
                if (response.equals("accept")) {
                    int err = responseInfo.getError();
                    if (err == 0) {
                        // 语音对话
                        if (responseInfo.isCall()) {
                            view.onCallAccepted(responseInfo);
                        } else {
                            view.onDialogAccepted(responseInfo);
                        }
                    } else {
                        view.showToast(responseInfo.getError_reason());
                        view.onClose();
                    }
                }
            }
        });

    }

    /**
     * Sends "timeout" as the channel status when isTimeout is set, and an empty string otherwise.
     * The call is marked as last closed before the request, and a null callback means the result
     * is not handled here.
     */
    public void endCall(String callId, boolean isTimeout) {
        String channelStatus = "";
        if (isTimeout) {
            channelStatus = "timeout";
        }
        setLastCloseCallId(callId);
        dialogController.closeDialog(callId, channelStatus, null);
    }

    /**
     * The callback passed is null, so the result of this request is not handled here.
     */
    public void cancelCall(String callId) {
        dialogController.likeVoiceDialog(callId, null);
    }


    /**
     * Interrupting wakes the thread from its sleep, and its catch block resets elapsedSeconds to
     * 0. Clearing timerCallId also ends the loop if the interrupt is missed. The final report is
     * sent before reportEnabled and elapsedSeconds are reset, because reportTime needs both.
     */
    public void stopTimer() {
        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
        }
        if (elapsedSeconds > 0) {
            reportTime();
        }
        MLog.i("ansen","stopTimer");
        reportEnabled = false;
        timerCallId = "";
        elapsedSeconds = 0;
    }

    /**
     * If a thread is already running for the same id, the call does nothing and the count goes on.
     * A different id interrupts the old thread and starts counting again from 0.
     */
    public void startTimer(String leftAvCallId) {
        if (timerThread != null && timerThread.isAlive()) {
            if (leftAvCallId.equals(timerCallId)) {
                // 如果相同，直接返回
                return;
            }
            timerThread.interrupt();
        }
        elapsedSeconds = 0;
        timerCallId = leftAvCallId;
        timerThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!TextUtils.isEmpty(timerCallId)) {
                        // 每6秒上报一次
                        if (reportEnabled && (elapsedSeconds % 6 == 0)) {
                            reportTime();
                        }
                        // 每隔 1秒 通知一次
                        Thread.sleep(1000);
                        // The tick is posted before the increment, so onTimerTick may read the
                        // value before or after it is incremented, depending on when the Handler
                        // runs.
                        sendTimerMessage(1);
                        elapsedSeconds++;
                    }
                } catch (Exception e) {
                    // 发生异常，从头开始
                    elapsedSeconds = 0;
                    e.printStackTrace();
                }

            }
        };
        timerThread.start();
    }

    private void sendTimerMessage(int message) {
        Message _m = timerHandler.obtainMessage();
        _m.what = message;
        timerHandler.sendMessage(_m);
    }

    private void reportTime() {
        // Nothing is sent when no timer is running or reporting is off. stopTimer relies on this
        // check when it calls reportTime.
        if (TextUtils.isEmpty(timerCallId) || reportEnabled == false) {
            return;
        }
        MLog.i("reportTime", "reportTime:" + timerCallId + " " + reportEnabled);
        dialogController.deleteVoiceDialog(timerCallId, new DataCallback<GeneralResultP>(true) {
            // Captures the call id when the report is sent, so a result that arrives after the
            // timer stopped or switched to another call is ignored.
            private String reportedCallId = timerCallId;
            @Override
            public void dataCallback(int tag, GeneralResultP responseInfo) {
                handleReport(tag, responseInfo);
            }

            public void handleReport(int tag, final GeneralResultP result) {
                if (tag == -2) {
                    return;
                }
                if (TextUtils.isEmpty(timerCallId) || !timerCallId.equals(reportedCallId)) {
                    // 计时已经终止或者是重新计时了
                    return;
                }
                // A null result or one with no error needs no action. Only error results go on to
                // the main executor.
                if (result == null || result.isErrorNone()) {
                    return;
                }
                // 异常
                ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (result.getError_code() == -1) {
                            // 关闭
                            stopTimer();
                            view.onClose();
                        } else {
                            isValidResponse(result, false);
                        }
                    }
                });
            }

            ;
        });
    }

    /**
     * The channelId argument is passed on as report's userId parameter, with status "in".
     */
    public void reportCallIn(final String callId, final String channelId, final String channelStatus) {
        report(callId, channelId, channelStatus, "in");
    }

    public void reportCallLeave(final String callId, final String channelId, final String channelStatus) {
        report(callId, channelId, channelStatus, "leave");
    }

    public void reportCallLog(final String callId, final String channelId, final String channelStatus) {
        report(callId, channelId, channelStatus, "log");
    }

    /**
     * Sends one channel status report, with status "in", "leave" or "log". Only "log" attaches
     * MLog.getReportLog(). The filter flag is false only for an "in" report whose userId is empty
     * or equals the current user's id, and only those reports let the result reach the view. For
     * example, "leave" for the current user is filtered, and "in" for another user is filtered
     * too.
     */
    private void report(final String callId, final String userId, final String channelStatus, final String status) {
        String errorLog = "";
        if (status.equals("log")) {
            // 错误日志
            errorLog = MLog.getReportLog();
        }

        final boolean filterUnreportedResponseStatus;
        if (!TextUtils.isEmpty(userId) && !userId.equals(accountController.getCurrentUser().getId())) {
            filterUnreportedResponseStatus = true;
        } else {
            if (status.equals("in")) {
                filterUnreportedResponseStatus = false;
            } else {
                filterUnreportedResponseStatus = true;
            }
        }

        MLog.r("上报channelStatus:" + userId + " " + status);

        dialogController.submitVoiceDialog(callId, userId, status, channelStatus, errorLog, new DataCallback<GeneralResultP>(filterUnreportedResponseStatus) {
            @Override
            public void dataCallback(GeneralResultP responseInfo) {
                handleResult(responseInfo);
            }

            public void handleResult(final GeneralResultP result) {
                if (result == null) {
                    MLog.r("上报channelStatus失败:" + userId);
                    // A failed "log" report waits one second on the callback's thread and sends it
                    // again. This repeats for every null result, with no retry limit.
                    if (status.equals("log")) {
                        try {
                            // delay 1000ms again
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        reportCallLog(callId, userId, channelStatus);
                    }
                } else {
                    MLog.r("上报channelStatus成功:" + userId);
                }

                if (filterUnreportedResponseStatus) {
                    return;
                }
                if (!isValidResponse(result, false)) {
                    // Only a null result counts as a report failure for the view. A non-null
                    // result that fails validation just returns.
                    if (result == null) {
                        view.onReportFailed();
                    }
                    return;
                }
                int err = result.getError();
                if (err != 0) {
                    view.showToast(result.getError_reason());
                    view.onClose();
                }
            }

        });
    }

    public User getCurrentUser(){
        return accountController.getCurrentUser();
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    /**
     * Lets a caller set the count the timer continues from. startTimer resets it to 0 when it
     * starts a new thread.
     */
    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.i("ansen", "CallDialogPresenter onDestroy");
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
