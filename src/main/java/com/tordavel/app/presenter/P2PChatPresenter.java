/*
 * Drives a one-to-one chat screen by keeping an in-memory list of ChatMsgDM messages for the user
 * set by setChatUserId. The list is filled from the local store by loadLocalMessages, older pages
 * are prepended by loadMoreMessages using the minSeq/minLocalId cursor, and messages pushed
 * through MessageManager are appended. Outgoing text goes straight to createAndSendMessage, while
 * images and audio are first uploaded on a worker thread and handed back through handler.
 * createAndSendMessage stores each message locally and sends it through chatController, and the
 * callback updates its status. setChatUserId must run before anything that parses chatUserId, and
 * otherUser must be filled (by loadOtherUser or getOtherUser) before sending; other methods
 * forward profile, follow, block, notice and voice-dialog requests and report results to the
 * NotifyView.
 */
package com.tordavel.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BasePresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.ChatListDM;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.dao.bean.ChatUserDM;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.Content;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Const;
import com.app.util.MLog;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.adapter.ChatMsgAdapter2;
import com.tordavel.app.util.BitmapUtils;
import com.tordavel.app.view.NotifyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class P2PChatPresenter extends BasePresenter implements MessageReceiver {

    /**
     * Used both as the Handler's msg.what codes and as the message type passed to
     * createAndSendMessage, so a worker thread's result is routed straight to the matching content
     * branch.
     */
    private final int imageType = 2;
    private final int audioType = 3;

    private UserApi userController;
    private VoiceDialogApi dialogController;
    private ChatApi chatController;
    private NotifyView view;
    /**
     * Seq and local id of element 0 of the list, used by loadMoreMessages to fetch the page before
     * it; both stay 0 until loadLocalMessages finds messages or the first message of an empty chat
     * is sent.
     */
    private long minSeq = 0;
    private long minLocalId = 0;
    private List<ChatMsgDM> messages;
    private String chatUserId;
    private User otherUser;
    /**
     * Seq of the last message whose read receipt succeeded; reportReadReceipt returns early for
     * any last message at or below it, so the same receipt is not sent twice.
     */
    private long readLastSeq;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the presenter; the
     * upload threads post their results here, so createAndSendMessage, which changes the list and
     * the view, runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The local audio path is passed as value and the uploaded URL as fileOssUrl; duration
            // is still in the unit sendAudio received, and createAndSendMessage converts it.
            if (msg.what == audioType) {
                Audio audio = (Audio) msg.obj;
                createAndSendMessage(audioType, "", audio.getAudio_url(), audio.getDuration(), audio.getFileOssUrl(), audio.getFileOssUrl());
            } else if (msg.what == imageType) {
                Image image = (Image) msg.obj;
                // For images the local path becomes the preview value and the WxH string becomes
                // the size; 0 is passed as duration because only the audio branch reads it.
                createAndSendMessage(imageType, "", image.getPreview_url(), 0, image.getSize(), image.getFileOssUrl());
            }
        }
    };
    /**
     * Highest index found by the last markRead pass that had a match; it is -1 until one is found,
     * and a pass with no match leaves the earlier value in place.
     */
    private int lastReadIndex = -1;
    /**
     * Last notice that loaded successfully; closeTopNotify reads its notice type and does nothing
     * while this is null.
     */
    private TopNotify topNotify;

    /**
     * Both registrations use the class name as key, so the single unregisterListener call in
     * onDestroy removes the chat and dialog listeners together.
     */
    public P2PChatPresenter(NotifyView view) {
        this.view = view;
        messages = new ArrayList<>();
        userController = AppController.getUserApi();
        dialogController = AppController.getVoiceDialogApi();
        chatController = AppController.getChatApi();
        MLog.i("mirel","P2PChatPresenter onCreate");
        MessageManager.getInstance().registerListener(getClass().getName(), "chat", true, this);
        MessageManager.getInstance().registerListener(getClass().getName(), "dialog", false, this);
    }

    @Override
    public void onMessagesReceived(String modelType, List models) {
        MLog.i("mirel","P2PChatPresenter modelType:"+modelType);
        if (TextUtils.equals(modelType, "chat")) {
            for (Object model : models) {
                ChatMsgDM actMsg = (ChatMsgDM) model;
                actMsg.beforeCreate();
                // Peer chats are matched on the negated user id, the same value
                // createAndSendMessage stores: for chatUserId "42" only group id -42 passes;
                // parseInt throws if chatUserId is null or not numeric.
                if (actMsg.getGroupId() != (-Integer.parseInt(chatUserId))) {
                    continue;
                }
                // A read notice is not shown itself; its read_chat_seq is passed to markRead to
                // flag the listed messages it covers.
                if (actMsg.isRead()) {
                    markRead(actMsg);
                    continue;
                }
                // Messages flagged as re-sent and ids already in the list are skipped, so the same
                // message is not shown twice.
                if (actMsg.isRe_send() || hasMessage(actMsg.getId()))
                    continue;
                messages.add(actMsg);
            }
            view.setEmptyState(messages.isEmpty());
            reportReadReceipt();
        } else if (TextUtils.equals(modelType, "dialog"))
            view.refreshDialog();
    }

    /**
     * Scans the whole list, without stopping early, comparing ids with TextUtils.equals; since
     * that treats two nulls as equal, a null id matches any listed message that has no id yet.
     */
    private boolean hasMessage(String messageId) {
        boolean has = false;
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messageId, messages.get(i).getId())) {
                has = true;
            }
        }
        return has;
    }

    /**
     * Replaces the list with the page returned for cursor 0, 0 and takes element 0's seq and local
     * id as the new cursor for loadMoreMessages. It then tries a receipt, recomputes lastReadIndex
     * from the stored read_status values and reports whether the list is empty.
     */
    public void loadLocalMessages() {
        List<ChatMsgDM> localMessages = ChatMsgDM.getUserMessages(Integer.parseInt(chatUserId), 0, 0);
        messages.clear();
        if (localMessages != null && localMessages.size() > 0) {
            minSeq = localMessages.get(0).getSeq();
            minLocalId = localMessages.get(0).getLocalId();
            messages.addAll(localMessages);
        }
        reportReadReceipt();
        // With null the seq comparison is skipped, so only read_status values already on the
        // messages decide lastReadIndex.
        markRead(null);
        view.setEmptyState(messages.isEmpty(), true);
    }

    /**
     * With a read notice, every listed message whose seq is at or below its read_chat_seq gets
     * read_status 8. In the same pass, lastReadIndex moves to the highest index of a self-sent
     * text, image or audio message with read_status 8 and status 0. Example: read_chat_seq 10 and
     * self-sent texts with seq 8, 10 and 12 at indexes 3, 4 and 5 (all status 0) flag the first
     * two and leave lastReadIndex at 4.
     */
    private void markRead(ChatMsgDM lastRead) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgDM chatMsgDM = messages.get(i);
            if (lastRead != null)
                if (chatMsgDM.getSeq() <= lastRead.getRead_chat_seq())
                    chatMsgDM.setRead_status(8);
            if (chatMsgDM.isSelfSend() && (chatMsgDM.isAudio() || chatMsgDM.isText() || chatMsgDM.isImage()) && chatMsgDM.getRead_status() == 8 && chatMsgDM.getStatus() == 0) {
                lastReadIndex = i;
            }
        }
    }

    public int getLastReadIndex() {
        return lastReadIndex;
    }

    /**
     * Fetches the page before the current cursor, prepends it, tells the view how many rows were
     * inserted at 0 and moves the cursor to the new element 0. requestDataFinish is called even
     * when nothing comes back, so the view's loading state ends in either case.
     */
    public void loadMoreMessages() {
        MLog.i(Const.ANSEN, "minSeq:" + minSeq + "---minLocalId:" + minLocalId);
        List<ChatMsgDM> localMessages = ChatMsgDM.getUserMessages(Integer.parseInt(chatUserId), minSeq, minLocalId);
        if (localMessages != null && localMessages.size() > 0) {
            minSeq = localMessages.get(0).getSeq();
            minLocalId = localMessages.get(0).getLocalId();
            messages.addAll(0, localMessages);
            view.notifyItemsInserted(0, localMessages.size());
        }
        view.requestDataFinish();
    }

    /**
     * Text needs no upload, so it goes straight to createAndSendMessage as type 0.
     */
    public void sendText(String text) {
        createAndSendMessage(0, text, "", 0, "", "");
    }

    /**
     * Handles every image in order on one new thread: it works out a WxH size, uploads the file
     * synchronously through the region API and posts an Image to handler. Images therefore arrive
     * and are sent in selection order, and a null or empty list starts no thread.
     */
    public void sendImages(final List<LocalMedia> medias) {
        if (medias == null || medias.size() <= 0) {
            return;
        }
        //在子线程处理图片，结果通过handler发送
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < medias.size(); i++) {
                    String imageSize;
                    // Uses the media's own width and height joined with "X" when both are non-zero.
                    // Otherwise it reads the size from the file at getPath().
                    if (medias.get(i).getWidth() != 0 && medias.get(i).getHeight() != 0) {
                        imageSize = medias.get(i).getWidth() + "X" + medias.get(i).getHeight();
                    } else {
                        imageSize = BitmapUtils.getImageSize(medias.get(i).getPath());
                    }
                    // The upload blocks this worker thread, and whatever URL it returns is stored
                    // as the Image's fileOssUrl; the message is posted in every case.
                    String fileOssUrl = AppController.getRegionApi().uploadFile(medias.get(i).getPath());
                    Message message = handler.obtainMessage();
                    message.what = imageType;
                    message.obj = new Image(medias.get(i).getPath(), imageSize, fileOssUrl);
                    message.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Single-image form for callers that already have the size string; the upload and the hand-off
     * to handler work as in sendImages.
     */
    public void sendImage(final String imagePath, final String fileSize) {
        //在子线程处理图片，结果通过handler发送
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileOssUrl = AppController.getRegionApi().uploadFile(imagePath);
                Message message = handler.obtainMessage();
                message.what = imageType;
                message.obj = new Image(imagePath,fileSize, fileOssUrl);
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Uploads the recording at path audio on a worker thread, then posts an Audio holding the
     * duration, local path and uploaded URL to handler.
     */
    public void sendAudio(final String audio, final long duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileOssUrl = AppController.getRegionApi().uploadFile(audio);
                Message message = handler.obtainMessage();
                message.what = audioType;
                message.obj = new Audio(duration, audio, fileOssUrl);
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Builds a ChatMsgDM with status 2 and JSON content chosen by type, stamps the negative group
     * id, the sender id and the creation time in seconds, then appends, stores and sends it. It
     * returns without doing anything while otherUser is null.
     */
    public void createAndSendMessage(int type, String content, String value, long duration, String size, String fileOssUrl) {
        if (otherUser == null)
            return;

        final ChatMsgDM chat = new ChatMsgDM(); //发送消息
        chat.setStatus(2);
        chat.setType(type);// 0文本,2图片,3音频
        if (chat.isText()) {
            Content text = new Content();
            text.setContent(content);
            chat.setContent(JSON.toJSONString(text));
        } else if (chat.isImage()) {
            Image image = new Image();
            image.setBig_url(value);
            image.setPreview_url(value);
            image.setSize(size);
            image.setFileOssUrl(fileOssUrl);
            chat.setContent(JSON.toJSONString(image));
        } else if (chat.isAudio()) {
            Audio audio = new Audio();
            audio.setAudio_url(value);
            audio.setFileOssUrl(fileOssUrl);
            // Durations above 1000 are divided by 1000 with integer division, and anything else
            // becomes 1, so very short recordings still show 1: 4500 gives 4, 800 gives 1.
            audio.setDuration(duration > 1000 ? duration / 1000 : 1);
            chat.setContent(JSON.toJSONString(audio));
        }
        chat.setGroupId(-Integer.parseInt(chatUserId));
        chat.setSender_id(Integer.parseInt(getCurrentUser().getId())); //发送者就是当前用户
        chat.setCreated_at(System.currentTimeMillis() / 1000);
        MLog.i(Const.ANSEN, "插入数据库前的chat：" + chat.toString());
        // The message is listed and shown before create stores it, so the row appears even before
        // the store assigns its local id.
        messages.add(chat);
        view.setEmptyState(messages.isEmpty(), true);
        view.clearInput();


        // Seq is taken from ChatMsgDM.maxLocalSeq before create stores the row; a successful first
        // send later replaces it with the server's seq.
        chat.setSeq(ChatMsgDM.maxLocalSeq);
        chat.create();
        MLog.i(Const.ANSEN, "创建消息：" + chat.getLocalId() + "----" + chat.getSeq());

        // If this is the only listed message because the chat was empty, it also becomes the
        // paging cursor for loadMoreMessages.
        if (messages != null && messages.size() == 1) {
            minLocalId = chat.getLocalId();
            minSeq = chat.getSeq();
        }

        sendMessage(chat);
    }

    /**
     * Reuses the listed message object: status goes back to 2 and the re-send flag is set, so a
     * successful reply keeps its original seq and onMessagesReceived skips copies that carry the
     * flag.
     */
    public void resendMessage(int position) {
        ChatMsgDM chatMsg = getMessage(position);
        chatMsg.setStatus(2);
        chatMsg.setRe_send(true);
        view.notifyItemChanged(position);
        MLog.i("mirel", "onResendMsg updateItem position:" + position);
        MLog.i("mirel", "重发消息");
        sendMessage(chatMsg);
    }

    /**
     * Sends the message and updates that same object when the callback arrives. A null or error
     * result sets status 1, while success sets status 0 and copies the server time and id, the seq
     * (first sends only) and the media URLs. In every case the row is then written with update and
     * the empty state is refreshed.
     */
    private void sendMessage(final ChatMsgDM chat) {
        MLog.i("mirel", "消息自增长id:" + chat.getId());
        chatController.sendChatMessage(chat, new DataCallback<Chat>() {
            @Override
            public void dataCallback(Chat object) {
                onChatResult(object);
            }

            public void onChatResult(Chat result) {
                // checkResponse runs before the null test, and its result is used only to decide
                // whether the error toast is shown.
                boolean networkError = checkResponse(result, true);
                if (result == null) {
                    chat.setStatus(1);
                } else if (result.getError() != 0) {
                    chat.setStatus(1);
                    if (networkError) {
                        view.showToast(result.getError_reason());
                    }
                } else {
                    chat.setStatus(0);
                    chat.setCreated_at(result.getCreated_at());
                    if (!chat.isRe_send()) {
                        chat.setSeq(result.getSeq());
                    }
                    //服务器生成消息id
                    chat.setId(result.getId());
                    // For audio, the server's Audio object is written back as the content JSON;
                    // for images only big_url and preview_url from the server are set on
                    // chat.getImage() before it is encoded again.
                    if (chat.isAudio()) {
                        Audio audio = result.getAudio();
                        chat.getAudio().setAudio_url(audio.getAudio_url());
                        chat.getAudio().setContent(audio.getContent());
                        chat.setContent(JSON.toJSONString(audio));
                    } else if (chat.isImage()) {
                        Image image = chat.getImage();
                        image.setBig_url(result.getImage().getBig_url());
                        image.setPreview_url(result.getImage().getPreview_url());
                        MLog.i("mirel", "预览url:" + result.getImage().getPreview_url());
                        chat.setContent(JSON.toJSONString(image));
                    }
                    // The balance from the result reaches the view only when the send succeeded.
                    view.updateBalance(result.getBalance());
                }
                MLog.i("mirel", "更新结果 自增长id:" + chat.getId());
                chat.update();
                view.setEmptyState(messages.isEmpty());
            }
        });
    }

    /**
     * Fetches the peer by chatUserId through loginByAccount; on success the result is cached in
     * otherUser, which allows sending, then saved to the local user table and shown.
     */
    public void loadOtherUser() {
        userController.loginByAccount(chatUserId, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        otherUser = result;
                        saveChatUser();
                        view.showUser(otherUser);
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Reports the last listed message at most once. It is skipped if it has no server id yet, if
     * its seq is at or below readLastSeq, if it was already reported, or if the current user sent
     * it. The id goes through chatController.deleteChat, and on success readLastSeq moves to its
     * seq and the flag is stored with update(false). Example: readLastSeq 20 and an incoming last
     * message with seq 25 and an id make one call; after success, the same list returns early.
     */
    public void reportReadReceipt() {
        if (messages == null || messages.size() <= 0)
            return;
        final ChatMsgDM last = messages.get(messages.size() - 1);
        if (!TextUtils.isEmpty(last.getId())) {
            if (last.getSeq() <= readLastSeq)
                return;
            if (!last.isIs_report()) {
                if (last.isSelfSend()) {
                    MLog.i("mirel", "自己发送的不上报");
                    return;
                }
            } else {
                MLog.i("mirel", "已经上报");
                return;
            }
            MLog.i("mirel","P2PChatPresenter readReceipt readLastSeq:"+readLastSeq+" id:"+last.getId());
            chatController.deleteChat(last.getId(), new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP object) {
                    onReadReceiptResult(object);
                }

                public void onReadReceiptResult(GeneralResultP result) {
                    if (checkResponse(result, true)) {
                        if (result.getError() == 0) {
                            readLastSeq = last.getSeq();
                            last.setIs_report(true);
                            last.update(false);
                        } else
                            view.showToast(result.getError_reason());
                    }
                }
            });
        }
    }

    /**
     * Creates the local ChatUserDM row under the peer's numeric id if there is none, otherwise
     * merges fresh data into the existing row; EventBus event 24 is posted only when a row was
     * created or merge reported a change.
     */
    private void saveChatUser() {
        ChatUserDM chatUser = ChatUserDM.findFirstById(Integer.parseInt(otherUser.getId()));
        boolean isCreate = false;
        boolean isUpdate = false;
        if (chatUser != null) {
            //更新数据库
            ChatUserDM newChatUser = new ChatUserDM(otherUser);
            isUpdate = chatUser.merge(newChatUser);
        } else {
            //写入数据库
            ChatUserDM newChatUser = new ChatUserDM(otherUser);
            isCreate = true;
            newChatUser.setId(Integer.parseInt(otherUser.getId()));
            newChatUser.create();
        }
        if (isCreate || isUpdate)
            EventBus.getDefault().post(24);
    }

    public void loadUserItem() {
        chatController.loadChatUsers(new DataCallback<UserItem>() {
            @Override
            public void dataCallback(UserItem object) {
                onUserItemResult(object);
            }

            // Unlike the other callbacks here, this one tests getError_code rather than getError.
            public void onUserItemResult(UserItem userItem) {
                if (checkResponse(userItem, true)) {
                    if (userItem.getError_code() == 0) {
                        view.showUserItem(userItem);
                    } else {
                        view.showToast(userItem.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Only passes the peer id and "chat" to the main API; the local unread count is handled by
     * clearCurrentUnread.
     */
    public void clearUnread() {
        AppController.getMainApiImpl().requestVoiceDialog(chatUserId, "chat");
    }

    public void loadVoiceDialog(String dialogId) {//加载对话
        dialogController.loadDialogByUser(chatUserId, dialogId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog object) {
                onVoiceDialogResult(object);
            }

            // requestDataFinish runs before the response check, so the loading indicator closes on
            // failure too; on success the dialog is shown first and then passed to voiceCall.
            public void onVoiceDialogResult(VoiceDialog result) {
                MLog.i("mirel", "关闭加载对话框");
                view.requestDataFinish();
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        view.showVoiceDialog(result);
                        AppController.getMainApiImpl().voiceCall(result);
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Chooses by the cached following flag and does nothing until the peer has been loaded.
     */
    public void toggleFollow() {
        if (otherUser == null)
            return;
        if (otherUser.isFollowing())
            unfollow();
        else
            follow();

    }

    /**
     * Sends the peer id through unlikeUser and, on success, marks otherUser as followed; otherUser
     * must be non-null, which callers other than toggleFollow have to check themselves.
     */
    public void follow() {
        userController.unlikeUser(otherUser.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onResult(object);
            }

            public void onResult(GeneralResultP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        otherUser.setFollowing(true);
                        view.showFollowed();
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Sends the peer id through reportUserAbuse and, on success, marks otherUser as not followed.
     */
    public void unfollow() {
        userController.reportUserAbuse(otherUser.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onResult(object);
            }

            public void onResult(GeneralResultP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        otherUser.setFollowing(false);
                        view.showUnfollowed();
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Passes the peer id, alias and note to resetPassword and shows whatever user comes back once
     * checkResponse accepts it.
     */
    public void updateUserNote(final String alias, String note) {
        userController.resetPassword(chatUserId, alias, note, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserNoteUpdated(object);
            }

            public void onUserNoteUpdated(User result) {
                if (checkResponse(result, true)) {
                    view.showUpdatedUser(result);
                }
            }
        });
    }

    /**
     * Chooses by the cached blacking flag and does nothing until the peer has been loaded.
     */
    public void toggleBlock() {
        if (otherUser == null)
            return;
        if (otherUser.isBlacking())
            unblock();
        else
            block();
    }

    /**
     * Sends chatUserId through markRead, and on success sets otherUser's blacking flag; both
     * branches show getError_reason as the toast.
     */
    public void block() {
        userController.markRead(chatUserId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onResult(object);
            }

            public void onResult(GeneralResultP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        otherUser.setBlacking(true);
                        view.showToast(result.getError_reason());
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Sends chatUserId through dismissNotice, and on success clears otherUser's blacking flag;
     * both branches show getError_reason as the toast.
     */
    public void unblock() {
        userController.dismissNotice(chatUserId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onResult(object);
            }

            public void onResult(GeneralResultP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        otherUser.setBlacking(false);
                        view.showToast(result.getError_reason());
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Writes the listed message at position back to the store with update(false).
     */
    public void updateMessage(int position) {
        getMessage(position).update(false);
    }

    /**
     * Keeps the last successful notice so that closeTopNotify can send back its notice type.
     */
    public void loadTopNotify(boolean is_recommend_show) {
        chatController.loadTopNotify(is_recommend_show, "chat", chatUserId, new DataCallback<TopNotify>() {
            @Override
            public void dataCallback(TopNotify object) {
                onTopNotifyResult(object);
            }

            public void onTopNotifyResult(TopNotify result) {
                if (checkResponse(result, true)) {
                    if (result.getError() == 0) {
                        topNotify = result;
                        view.showTopNotify(result);
                    } else {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Sends "chat", the cached notice type and the peer id through reportUser; success is silent
     * and only errors show a toast.
     */
    public void closeTopNotify() {
        TopNotify data = topNotify;
        if (data == null)
            return;
        chatController.reportUser("chat", data.getNotice_type(), chatUserId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                onResult(object);
            }

            public void onResult(GeneralResultP result) {
                if (checkResponse(result, true)) {
                    if (result.getError() != 0) {
                        view.showToast(result.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * A time header goes on position 0 and on any message created more than 300 seconds after the
     * one before it. Example: created_at 1000 followed by 1301 gives a delta of 301 and a header,
     * while 1300 gives exactly 300 and none. created_at is in seconds, as set in
     * createAndSendMessage.
     */
    public boolean needsTimeHeader(int position) {
        ChatMsgDM lastItem;
        ChatMsgDM item;
        long delta;
        boolean needHeader;
        lastItem = null;
        item = getMessage(position);
        needHeader = false;
        if (position == 0) {
            delta = 0L;
            needHeader = true;
        } else {
            lastItem = getMessage(position - 1);
            delta = item.getCreated_at() - lastItem.getCreated_at();
        }

        if (delta > 5 * 60) {// 秒
            needHeader = true;
        }
        return needHeader;
    }

    public void showMessageMenu(ChatMsgAdapter2.MsgViewHolder holder, int position) {
        view.showMessageMenu(position,holder);
    }

    public void refreshItem(int position){
        view.refreshItem(position);
    }

    /**
     * Compares the sender id as a string with the current user's id, so the view is asked to show
     * an avatar only for messages the peer sent.
     */
    public void showAvatar(int position) {
        if (!TextUtils.equals("" + getMessage(position).getSender_id(),
                getCurrentUser().getId())) {
            view.showAvatar(position);
        }
    }

    public List<ChatMsgDM> getMessages() {
        return messages;
    }

    public ChatMsgDM getMessage(int position) {
        return messages.get(position);
    }

    public User getCurrentUser() {
        return userController.getCurrentUser();
    }

    /**
     * When the peer has not been loaded, falls back to the local ChatUserDM row and caches the
     * built User in otherUser, which also lets createAndSendMessage go ahead; returns null if
     * neither exists.
     */
    public User getOtherUser() {
        if (otherUser == null) {
            ChatUserDM chatUserDM = ChatUserDM.findFirstById(Integer.parseInt(chatUserId));
            if (chatUserDM != null) {
                otherUser = new User(chatUserDM);
            }
        }
        return otherUser;
    }

    /**
     * Must run before anything that parses chatUserId; it also marks this chat as current in
     * ChatListDM and clears its unread count.
     */
    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
        MLog.i(Const.ANSEN, "当前聊天用户：" + this.chatUserId);
        ChatListDM.setCurrentUerId(chatUserId);
        clearCurrentUnread();
    }

    public void clearCurrentUnread() {
        // The chat list row for a peer is found by the id with a leading "-", matching the
        // negative group id: "42" looks up "-42".
        ChatListDM chatListDM = ChatListDM.findChatListById("-" + chatUserId);
        if (chatListDM != null) {
            if (chatListDM.getUnReadCount() > 0)
                chatListDM.resetUnReadCount();
        }
    }

    public List<ChatMsgDM> getImageMessages() {
        // Reads from ChatMsgDM by the negative group id rather than from the in-memory list.
        List<ChatMsgDM> chatMsgDMS = ChatMsgDM.getAllImageMessages(-Integer.parseInt(chatUserId));
        return chatMsgDMS;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    /**
     * Returns otherUser without the local-store fallback that getOtherUser uses, so it may be
     * null.
     */
    public User getCachedOtherUser() {
        return otherUser;
    }
    public boolean isAuthVersion() {
        BaseRuntimeData data = BaseRuntimeData.getInstance();
        return data.isAuthVersion();
    }

    public String getXCode() {
        String xCode = RuntimeData.getInstance().getAppConfig().xCode;
        return xCode;
    }

    /**
     * Removes both listener registrations by class name, and clears the current chat id only if it
     * still names this chat, so an id set by another chat screen is left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.i("mirel","P2PChatPresenter onDestroy");
        MessageManager.getInstance().unregisterListener(getClass().getName());
        if (TextUtils.equals(chatUserId, ChatListDM.getCurrentChatUSerId()))
            ChatListDM.setCurrentUerId("");
    }

    @Override
    public NetworkView getView() {
        return view;
    }

    /**
     * Status changes from MessageManager are ignored here.
     */
    @Override
    public void onStatusChanged(int status) {

    }
}
