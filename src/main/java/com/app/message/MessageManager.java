/*
 * Concrete manager that parses frames as MessageP JSON, gets the WebSocket address from the user
 * API, and reacts to each model type in the UI. One instance, created lazily by the holder class,
 * registers itself under one tag as receiver for six model types; only chat is batched. Address
 * lookups are gated by requesting and needLogin. A successful lookup leaves requesting set, so
 * further lookups are skipped until a disconnect or status 3 clears it. Chat messages are filtered
 * and stored in onObjectReceived before receivers see them.
 */
package com.app.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.executor.ExecutorManager;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.form.NotificationForm;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.AskGift;
import com.app.model.protocol.bean.CometUrl;
import com.app.model.protocol.bean.MessageP;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.SystemGuide;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.BaseUtils;
import com.app.util.Const;
import com.app.util.MLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageManager extends AbstractMessageManager implements MessageReceiver {
    private final int pollIntervalUnused = 1;
    /**
     * Set when the server asks for login or by disconnect(). It blocks lookups and pending retries
     * until requestConnection clears it.
     */
    private boolean needLogin = false;
    /**
     * Blocks parallel address lookups. Cleared on failure, before a retry, on disconnect, and on
     * status 3.
     */
    private boolean requesting = false;

    private MessageManager() {
        MLog.i("jdoe", "MessageManager 注册dialog,notify,chat");
        registerListener("MessageManager", "dialog", false, this);
        registerListener("MessageManager", "flash", false, this);
        registerListener("MessageManager", "notify", false, this);
        registerListener("MessageManager", "chat", true, this);
        registerListener("MessageManager", "ask_gift", false, this);
        registerListener("MessageManager", "system_guide", false, this);
    }

    public static MessageManager getInstance() {
        return MessageManager.SingletonHolder.instance;
    }

    /**
     * Tries the existing connector's reconnect first. A new address is requested only when there
     * is no connector or reconnect returns false. The worker is then started in case it is not
     * running.
     */
    public synchronized void ensureConnected() {
        if (this.connector == null || !this.connector.reconnect()) {
            requestConnection();
        }
        this.start();
    }


    /**
     * Needs a logged-in user id. Clearing needLogin lets an explicit call override an earlier
     * login demand or disconnect.
     */
    public void requestConnection() {
        if (TextUtils.isEmpty(RuntimeData.getInstance().getUserId())) {
            MLog.i("Message", "没有用户登录");
            return;
        }
        needLogin = false;
        requestCometUrl();
    }

    private synchronized void requestCometUrl() {
        if (needLogin) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        AppController.getUserApi().getCometUrl(new DataCallback<CometUrl>(true) {
            @Override
            public void dataCallback(int flag, CometUrl obj) {
                handleCometUrl(flag, obj);
            }

            // On success, connect() runs and requesting stays true. A login demand sets needLogin
            // and stops. A null result retries: flag -3 waits 5 seconds on a CPU executor thread,
            // while any other null result waits 1 second on the callback thread itself.
            public void handleCometUrl(int flag, final CometUrl cometUrl) {
                if (cometUrl != null) {
                    if (cometUrl.isErrorNone()) {
                        MessageManager.this.connect(cometUrl.getWs_client_url());
                    } else if (cometUrl.isNeedLogin()) {
                        needLogin = true;
                        requesting = false;
                    } else {
                        requesting = false;
                    }
                } else {
                    try {
                        // No connection: retry after 5 seconds on another thread
                        if (flag == -3) {
                            ExecutorManager.getInstance().getCpuExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (Exception e) {
                                    }
                                    requesting = false;
                                    requestCometUrl();
                                }
                            });
                            return;
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    requesting = false;
                    requestCometUrl();
                }
            }
        });
    }

    /**
     * Setting needLogin also stops pending lookup retries, so requestConnection is needed to
     * connect again.
     */
    public void disconnect() {
        super.disconnect();
        needLogin = true;
        requesting = false;
    }


    /**
     * Empty strings are skipped, so the callback never runs and nothing goes back into the queue.
     */
    public void sendReport(String reportStr, DataCallback<GeneralResultP> dataCallback) {
        if (TextUtils.isEmpty(reportStr)) {
            return;
        }
        AppController.getChatApi().reportChat(reportStr, dataCallback);
    }

    public String getReportUrl(Object messageObj) {
        return ((MessageP) messageObj).getReport_url();
    }

    /**
     * A parse exception reaches processLoop, which logs it and resumes the loop.
     */
    public Object parseMessage(String message) {
        return (MessageP) JSON.parseObject(message, MessageP.class);
    }

    public String getModelType(Object messageObj) {
        return ((MessageP) messageObj).getModel();
    }

    public int getErrorCode(Object messageObj) {
        return ((MessageP) messageObj).getError_code();
    }

    public Object getMessages2(Object messageObj) {
        Object messages2 = ((MessageP) messageObj).getMessages();
        return messages2;
    }

    /**
     * Runs synchronously on the thread that flushed the channel, before receivers are notified.
     * For chat, each item runs beforeCreate and is kept only if process() returns true. The kept
     * items are stored with one create call, even when none are left.
     */
    public void onObjectReceived(String modelType, Object messages) {
        if (modelType.equals("chat")) {
            List<ChatMsgDM> filters = new ArrayList();
            Iterator iter = ((List) messages).iterator();

            while (iter.hasNext()) {
                ChatMsgDM item = (ChatMsgDM) iter.next();
                item.beforeCreate();
                if (item.process()) {
                    filters.add(item);
                }
            }
            ChatMsgDM.dbOperator().create(filters);
        }

    }

    /**
     * requesting is cleared so that the lookup which produced the closed connection does not block
     * the new one.
     */
    public void onStatusChanged(int status) {
        if (status == 3) {
            requesting = false;
            requestConnection();
        }

    }

    /**
     * Runs on the main executor. For dialog in the background, only the first item is handled, as
     * a call. In the foreground, items may vibrate; full dialogs call out when isBelongToMe holds
     * and show a dialog otherwise. List dialogs are shown until the first timed-out one ends the
     * loop. Flash, notify, ask_gift and system_guide use only the first item.
     */
    public void onMessagesReceived(String modelType, List messages) {

        MLog.i("asmith", "didReceiveMessage modelType:" + modelType + " msg:" + messages);
        if (messages == null || messages.size() == 0) {
            return;
        }
        if (TextUtils.equals(modelType, "dialog")) {
            if (BaseRuntimeData.getInstance().isBack()) {
                handleVoiceCall((VoiceDialog) messages.get(0));
            } else {
                Iterator iter = messages.iterator();
                while (iter.hasNext()) {
                    VoiceDialog item = (VoiceDialog) iter.next();
                    MLog.i("asmith", "是否震动:" + item.isIs_vibrate());
                    if (item.isIs_vibrate()) {
                        BaseUtils.vibrate(BaseRuntimeData.getInstance().getContext(), 1000L);
                    }
                    if (item.isFull()) {
                        if (item.isBelongToMe()) {
                            MLog.i(Const.ANSEN, "didReceiveMessage voiceCall:" + item);
                            AppController.getMainApiImpl().voiceCall(item);
                        } else {
                            AppController.getMainApiImpl().showVoiceDialog(item);
                        }
                    } else if (item.isList()) {
                        if (item.isTimeout()) {
                            break;
                        }
                        AppController.getMainApiImpl().showVoiceDialog(item);
                    }
                }
            }
        } else if ("flash".equals(modelType)) {
            if (messages != null && messages.size() > 0) {
                VoiceDialog voiceDialog = (VoiceDialog) messages.get(0);
                AppController.getMainApiImpl().showVoiceDialog(voiceDialog);
            }
        } else if ("notify".equals(modelType)) {
            Notify notify = (Notify) messages.get(0);
            AppController.getMainApiImpl().showNotify(notify);
        } else if ("chat".equals(modelType)) {
            Iterator iter = messages.iterator();

            while (iter.hasNext()) {
                final ChatMsgDM item = (ChatMsgDM) iter.next();
                AppController.getMainApiImpl().receiveChatMessage(item);
                if (item.isIs_sound()) {
                    BaseUtils.playSound(RuntimeData.getInstance().getContext());
                }
                if (item.isGift()) {
                    AppController.getMainApiImpl().showGift(item.getGift());
                } else if (item.isOpenVip()) {
                    AppController.getUserApi().loginByAccount("", null);
                }
            }
        } else if (TextUtils.equals("ask_gift", modelType)) {
            AskGift askGift = (AskGift) messages.get(0);
            AppController.getMainApiImpl().showAskGift(askGift);
        } else if (TextUtils.equals("system_guide", modelType)) {
            MLog.i("asmith", "MessageManager systemGuide");
            SystemGuide systemGuide = (SystemGuide) messages.get(0);
            AppController.getMainApiImpl().showSystemGuide(systemGuide);
        }
    }


    public void handleVoiceCall(VoiceDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog.isCall() || dialog.isAccept()) {
            if (TextUtils.equals(dialog.getBackend_mode(), "full")) {
                AppController.getMainApiImpl().openUrl(dialog.getClient_url());
                if (RuntimeData.getInstance().getCurrentActivity() == null){
                    AppController.getMainApiImpl().openUrl("app://main");
                }
            }
        } else {
            return;
        }
        showDialogNotification(dialog);
    }


    /**
     * Every notification built here uses the fixed id 1.
     */
    public void addToNotificationBar(MsgP messageP) {
        MLog.i(Const.ANSEN, "添加到通知栏:" + messageP.toString() + " isBack:" + RuntimeData.getInstance().isBack() + " 标题:" + messageP.getTitle() + " 内容:" + messageP.getBody());
        // Only shown while the app is in the background
        if (!RuntimeData.getInstance().isBack()) {
            return;
        }
        NotificationForm nf = new NotificationForm();
        nf.setClient_url(messageP.getClient_url());
        nf.setContent(messageP.getBody());
        nf.setTitle(messageP.getTitle());
        nf.setId(1);
        nf.setPushId(messageP.getApp_push_id());
        showNotification(nf);
    }

    /**
     * The dialog id must be a decimal integer string, because it is parsed into the notification
     * id and also used as the push id.
     */
    public void showDialogNotification(VoiceDialog dialog) {
        if (dialog != null && (dialog.isClose() || dialog.isCancel() || dialog.isTimeout() || dialog.isReject())) {
            return;
        }
        MLog.i("asmith","显示通知栏:"+dialog.toString());
        NotificationForm nf = new NotificationForm();
        nf.setClient_url(dialog.getClient_url());
        nf.setContent(dialog.getBody());
        nf.setTitle(dialog.getTitle());
        nf.setId(Integer.parseInt(dialog.getId()));
        nf.setPushId(dialog.getId());
        showNotification(nf);
    }

    /**
     * The instance is built when getInstance first loads this class, so the constructor's
     * registrations run once.
     */
    private static class SingletonHolder {
        private static MessageManager instance = new MessageManager();
    }


}
