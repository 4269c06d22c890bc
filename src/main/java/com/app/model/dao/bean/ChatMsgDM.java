/*
 * Persists chat messages and turns raw incoming messages into typed, stored rows. A shared
 * operator instance runs the database queries: loading a recent-message cache, paging one
 * conversation backwards by sequence, and deleting a conversation. Incoming messages go through
 * process(), which drops duplicates of the user's own sends, applies recall and read-receipt
 * actions to stored rows, and maps content_type strings to ChatType codes. Create and update hooks
 * keep the static maxLocalSeq high-water mark current and push each stored message to ChatListDM.
 * One-to-one conversations are keyed by a negative groupId, the negated id of the other user.
 */
package com.app.model.dao.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.greendaoadapter.BaseDao;
import com.app.greendaoadapter.DaoOperations;
import com.app.greendaoadapter.QueryCondition;
import com.app.model.RuntimeData;
import com.app.model.dao.DaoManager;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.BannerDialog;
import com.app.model.protocol.bean.Content;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.UserOnline;
import com.app.util.MLog;
import com.app.util.ModelCache;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Every query shares one instance, reached through dbOperator(); the other instances are message
 * rows built from database rows or from protocol data.
 */
public class ChatMsgDM extends BaseDao<ChatMsgDM> {
    @Override
    public AbstractDao dao() {
        // Returns the DAO for chat message rows from the DaoManager session, which is the table
        // that the shared operator queries.
        return DaoManager.instance().getDaoSession().getChatMsgDMDao();
    }

    /**
     * Uses the holder idiom: Java class-initialisation rules create the shared instance only on
     * the first dbOperator() call, and they create it once.
     */
    private static class DBInstanceHoler {
        private static DaoOperations<ChatMsgDM> dbOperator = new ChatMsgDM();
    }


    public static DaoOperations<ChatMsgDM> dbOperator() {
        return DBInstanceHoler.dbOperator;
    }

    /**
     * Local row key. duplicate() copies it onto a server echo so that update() overwrites the
     * pending local row instead of inserting a second one.
     */
    private Long localId;
    private String id;
    /**
     * Ordering key for a conversation. Paging and read receipts compare against it, and it feeds
     * maxLocalSeq.
     */
    private long seq;
    private String action;
    private String content;
    private int status;
    private int type;
    private long created_at;
    private String description;

    /**
     * Highest seq seen in this process. loadCache sets it, and process, afterCreate and
     * beforeUpdate only ever raise it.
     */
    public static long maxLocalSeq = 0;
    /**
     * A zero value means not yet derived. getGroupId then fills it with the negated id of the
     * other user, for example -42.
     */
    private int groupId;
    private int sender_id;
    private ChatUserDM sender;
    private String message_id;
    private ChatUserDM receiver;
    private boolean is_sound;
    private String content_type;
    private String recall_chat_id;
    private boolean re_send;
    /**
     * Pending self-sent messages that have no server id. afterCreate fills it keyed by the string
     * form of localId, and duplicate() removes entries keyed by message_id.
     */
    private Hashtable<String, ChatMsgDM> selfSendCache = null;
    private String fileOssUrl;
    private int read_status;
    /**
     * Upper seq bound carried by a "read" action. readMessage marks the rows up to and including
     * this value.
     */
    private long read_chat_seq;
    public int batchUnReadCount = 0;
    private boolean prompts;
    private boolean is_report;

    /**
     * Clears the ChatMsgDM model cache, sets caching on the id field with the size 500, then loads
     * the 500 rows with the highest seq. The method is synchronized, so concurrent reloads do not
     * interleave the clear and the fill.
     */
    public static synchronized void loadCache() {
        ModelCache.instance().removeAll(ChatMsgDM.class);
        ModelCache.instance().cacheOnField(ChatMsgDM.class, "id", 500, true);

        List<ChatMsgDM> messages = dbOperator().findBy(new QueryCondition() {
            @Override
            public void setWhereOrOrder(QueryBuilder qb) {
                qb.orderDesc(ChatMsgDMDao.Properties.Seq).limit(500);
            }
        });
        // The rows are in descending seq order, so the first row holds the largest seq. With no
        // stored rows, maxLocalSeq keeps its previous value.
        if (messages.size() > 0) {
            maxLocalSeq = messages.get(0).getSeq();
            ModelCache.instance().addCache(messages);
        }
    }


    public ChatMsgDM() {
    }

    /**
     * Fills only the stored columns. sender, receiver and content_type stay null here and are
     * derived later by their lazy getters.
     */
    public ChatMsgDM(Long localId, String id, long seq, String action, String content, int status, int type,
                     long created_at, String description, int groupId, int sender_id, int read_status, boolean is_report) {
        this.localId = localId;
        this.id = id;
        this.seq = seq;
        this.action = action;
        this.content = content;
        this.status = status;
        this.type = type;
        this.created_at = created_at;
        this.description = description;
        this.groupId = groupId;
        this.sender_id = sender_id;
        this.read_status = read_status;
        this.is_report = is_report;
    }

    /**
     * Returns up to 50 messages of one conversation, oldest first, so each call yields the page
     * just before minSeq.
     */
    public static List<ChatMsgDM> getGroupMessages(final int groupId, final long minSeq, final long minLocalId) {
        final int limit = 50;
        List<ChatMsgDM> messageList = dbOperator().findAll(new QueryCondition() {
            @Override
            public void setWhereOrOrder(QueryBuilder qb) {
                // The sequence bound is dropped only when both cursors are zero. Otherwise the
                // filter is seq <= minSeq - 1, for example minSeq 120 gives seq <= 119, and
                // minLocalId is not otherwise used.
                if (minSeq == 0 && minLocalId == 0) {
                    qb.where(ChatMsgDMDao.Properties.GroupId.eq(groupId));
                } else {
                    qb.where(ChatMsgDMDao.Properties.GroupId.eq(groupId),
                            ChatMsgDMDao.Properties.Seq.le(minSeq - 1));
                }
                // Sorting descending and then limiting keeps the 50 newest rows under the bound.
                // localId breaks ties between rows with equal seq.
                qb.orderDesc(ChatMsgDMDao.Properties.Seq, ChatMsgDMDao.Properties.LocalId).limit(limit);
            }
        });
        if (messageList.size() > 0) {
            // Puts the page back into ascending order, so index 0 is the oldest message of the
            // page.
            Collections.reverse(messageList);
        }
        return messageList;
    }

    public static List<ChatMsgDM> getUserMessages(final int userId, final long minSeq, final long minLocalId) {
        // One-to-one conversations are stored under the negated user id, so user 42 is read from
        // groupId -42.
        return getGroupMessages(-userId, minSeq, minLocalId);
    }


    /**
     * 获取所有图片消息
     */
    public static List<ChatMsgDM> getAllImageMessages(final int userId) {
        // Matches rows whose groupId equals the argument exactly and whose type is TYPE_IMAGE. No
        // order or limit is applied.
        List<ChatMsgDM> messageList = dbOperator().findAll(new QueryCondition() {
            @Override
            public void setWhereOrOrder(QueryBuilder qb) {
                MLog.i("ansen", "getAllImageMessages 用户id:" + userId);
                qb.where(ChatMsgDMDao.Properties.GroupId.eq(userId), ChatMsgDMDao.Properties.Type.eq(ChatType.TYPE_IMAGE));
            }
        });
        return messageList;
    }

    public static void deleteByGroupId(final String groupId) {
        dbOperator().deleteBy(new QueryCondition() {
            @Override
            public void setWhereOrOrder(QueryBuilder qb) {
                qb.where(ChatMsgDMDao.Properties.GroupId.eq(groupId));
            }
        });
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getContent_type() {

        // The value is derived from type only when the field is empty, and it is cached in the
        // field. For example, type 2 gives "image/normal". Codes with no branch, such as
        // TYPE_RECALL or TYPE_UNSUPPORT, fall to "text/tip".
        if (TextUtils.isEmpty(content_type)) {
            if (type == ChatType.TYPE_TEXT) {
                content_type = "text/normal";
            } else if (type == ChatType.TYPE_TEXT_TIP) {
                content_type = "text/tip";
            } else if (type == ChatType.TYPE_IMAGE) {
                content_type = "image/normal";
            } else if (type == ChatType.TYPE_AUDIO) {
                content_type = "audio/normal";
            } else if (type == ChatType.TYPE_VIDEO) {
                content_type = "video/normal";
            } else if (type == ChatType.TYPE_DIALOG) {
                content_type = "dialog/normal";
            } else if (type == ChatType.TYPE_NOTIFY_NORMAL) {
                content_type = "notify/normal";
            } else if (type == ChatType.TYPE_DIALOG_TIP) {
                content_type = "dialog/tip";
            } else if (type == ChatType.TYPE_DIALOG_BANNER) {
                content_type = "dialog/banner";
            } else if (type == ChatType.TYPE_GIFT_FULL) {
                content_type = "gift/full";
            } else if (type == ChatType.TYPE_GIFT_LIST) {
                content_type = "gift/list";
            } else if (type == ChatType.TYPE_GIFT_ASK) {
                content_type = "gift/ask";
            } else {
                content_type = "text/tip";
            }
        }

        return content_type;
    }


    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Gift getGift() {
        // An empty or null content returns null before parsing.
        if (TextUtils.isEmpty(content)) return null;
        MLog.i("ansen", "content:" + content);
        Gift gift = JSON.parseObject(content, Gift.class);
        // Attaches the sender through getSender(), which may query the user table the first time.
        gift.setSender(getSender());
        return gift;
    }

    public UserOnline getNotify() {
        if (TextUtils.isEmpty(content)) return null;
        UserOnline userOnline = JSON.parseObject(content, UserOnline.class);
        return userOnline;
    }

    public Audio getAudio() {
        if (TextUtils.isEmpty(content)) return null;
        Audio audio = JSON.parseObject(content, Audio.class);
        return audio;
    }

    public Image getImage() {
        if (TextUtils.isEmpty(content)) return null;
        Image image = JSON.parseObject(content, Image.class);
        return image;
    }

    public UserOnline getUserOnline() {
        if (TextUtils.isEmpty(content)) return null;
        UserOnline userOnline = JSON.parseObject(content, UserOnline.class);
        return userOnline;
    }

    public String getTextContent() {
        // Reads the inner text of a JSON Content payload. On any exception while parsing or
        // reading, it returns the raw content string instead.
        try {
            Content content = JSON.parseObject(this.content, Content.class);
            return content.getContent();
        } catch (Exception e) {
            MLog.e("songjun", "解析文本消息异常：" + e.getMessage());
            return this.content;
        }
    }

    public BannerDialog getBannerDialog() {
        if (TextUtils.isEmpty(content)) return null;
        BannerDialog bannerDialog = JSON.parseObject(content, BannerDialog.class);
        return bannerDialog;
    }

    public ChatUserDM getSender() {
        // The sender is loaded once and then reused. A sender_id of zero or below skips the
        // lookup, so the result stays null unless setSender was called.
        if (sender != null) return sender;
        if (sender_id > 0) {
            sender = ChatUserDM.findFirstById(sender_id);
        }
        return sender;
    }

    public void setSender(ChatUserDM sender) {
        this.sender = sender;
    }

    public ChatUserDM getReceiver() {
        if (receiver != null) return receiver;
        // When the current user sent the message, the receiver is the user whose id is the
        // absolute value of groupId, so -42 resolves to user 42. Otherwise it is looked up by
        // sender_id. The result is cached in the field.
        if (sender_id == Integer.valueOf(RuntimeData.getInstance().getUserId())) {
            receiver = ChatUserDM.findFirstById(Math.abs(groupId));
        } else {
            receiver = ChatUserDM.findFirstById(Math.abs(sender_id));
        }
        return receiver;
    }

    public void setReceiver(ChatUserDM receiver) {
        this.receiver = receiver;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isIs_sound() {
        return is_sound;
    }

    public void setIs_sound(boolean is_sound) {
        this.is_sound = is_sound;
    }

    public boolean isGift() {
        // Both gift list (10) and gift full (9) count as gifts. The gift ask type (12) is checked
        // separately by isGiftAsk.
        if (type == ChatType.TYPE_GIFT_LIST || type == ChatType.TYPE_GIFT_FULL) return true;
        return false;
    }

    public boolean isImage() {
        if (type == ChatType.TYPE_IMAGE) return true;
        return false;
    }

    public boolean isDialogTip() {
        if (type == ChatType.TYPE_DIALOG_TIP) return true;
        return false;
    }

    public boolean isDialogBanner() {
        if (type == ChatType.TYPE_DIALOG_BANNER) return true;
        return false;
    }

    public boolean isText() {
        if (type == ChatType.TYPE_TEXT) return true;
        return false;
    }

    public boolean isAudio() {
        if (type == ChatType.TYPE_AUDIO) return true;
        return false;
    }

    public boolean isNotify() {
        if (type == ChatType.TYPE_NOTIFY_NORMAL) return true;
        return false;
    }

    public boolean isTimeout() {
        // A call tip matches only when type is TYPE_DIALOG_TIP and action is exactly "timeout".
        // isCancel and isReject follow the same pattern.
        return (type == ChatType.TYPE_DIALOG_TIP) && TextUtils.equals(action, "timeout");
    }

    public boolean isCancel() {
        return (type == ChatType.TYPE_DIALOG_TIP) && TextUtils.equals(action, "cancel");
    }

    public boolean isReject() {
        return (type == ChatType.TYPE_DIALOG_TIP) && TextUtils.equals(action, "reject");
    }

    public boolean isTip() {
        if (type == ChatType.TYPE_TEXT_TIP) return true;
        return false;
    }

    public boolean isGiftAsk() {
        if (type == ChatType.TYPE_GIFT_ASK) return true;
        return false;
    }

    public boolean isRead() {
        return TextUtils.equals(action, "read");
    }

    public boolean isOpenVip() {
        return TextUtils.equals(action, "open_vip");
    }

    /**
     * Integer codes stored in the type column. Note that 11 is recall and 12 is gift ask, and -1
     * marks content that this client cannot show.
     */
    public static class ChatType {
        public static final int TYPE_TEXT = 0;//普通文本消息
        public static final int TYPE_TEXT_TIP = 1;//系统提示文本消息
        public static final int TYPE_IMAGE = 2;//图片消息
        public static final int TYPE_AUDIO = 3;// 普通语音消息
        public static final int TYPE_VIDEO = 4;// 小视频消息
        public static final int TYPE_DIALOG = 5;// 对话框
        public static final int TYPE_NOTIFY_NORMAL = 6;// 消息通知
        public static final int TYPE_DIALOG_TIP = 7;//对话框提示消息
        public static final int TYPE_DIALOG_BANNER = 8;//对话框横幅消息
        public static final int TYPE_GIFT_FULL = 9;//礼物通知消息
        public static final int TYPE_GIFT_LIST = 10;//礼物聊天列表
        public static final int TYPE_GIFT_ASK = 12;//求赏礼物
        public static final int TYPE_UNSUPPORT = -1;
        public static final int TYPE_RECALL = 11;//撤回消息
    }

    /**
     * Codes 0 to 4 describe delivery and read state, and codes 5 to 7 are call outcomes set by
     * process() for "dialog_video/tip". The value 8 is written to read_status by readMessage.
     */
    public static class ChatStatus {
        public static final int SEND_SUCCESS = 0;//本地消息的状态:0发送成功，1发送失败，2正在发送3接收未读，4接收已读
        public static final int SEND_FAIL = 1;// 发送失败
        public static final int SEND_DELIVERING = 2;// 正在发送
        public static final int RECEIVE_UNREAD = 3;// 接收未读
        public static final int RECEIVE_READ = 4;//接收已读

        public static final int CALL_ACCEPT = 5;
        public static final int CALL_CANCEL = 6;
        public static final int CALL_REJECT = 7;

        public static final int READ = 8;//已读
    }

    /**
     * 判断是否是自己发送的重复消息
     */
    public boolean duplicate() {
        // Only the current user's own messages can echo back as duplicates.
        if (!isSelfSend()) {
            return false;
        }
        if (selfSendCache == null || selfSendCache.size() == 0 || TextUtils.isEmpty(message_id)) {
            return false;
        }
        // The pending entry is removed, so a second echo with the same message_id is no longer
        // treated as a duplicate.
        ChatMsgDM existMsg = selfSendCache.remove(message_id);//去缓存中判断是否存在
        if (existMsg == null) {
            return false;
        }
        ModelCache.instance().addCache(this);
        // Adopting the pending row's localId makes update() replace that local row with the server
        // copy. The result of the update becomes the result of this method.
        this.setLocalId(existMsg.getLocalId());
        return update();
    }

    /**
     * Returns false when the message was used up as a duplicate echo, a recall or a read receipt.
     * Otherwise it returns true after it has set type, status, sender_id and groupId. The order of
     * the checks matters, because recall and read receipts must not fall through into the type
     * mapping.
     */
    public boolean process() {
        if (duplicate()) {
            MLog.i("songjun", "duplicate=>" + id);
            return false;
        }
        if (recall()) return false;
        if (readMessage()) return false;
        // content_type is read directly, not through getContent_type, so it must already be set on
        // incoming messages.
        if (content_type.equals("text/normal")) {
            type = ChatType.TYPE_TEXT;
            MLog.i("ansen", "process  111 content:" + content);
            MLog.i("ansen", "process  222 content:" + content);

        } else if (content_type.equals("text/tip")) {
            type = ChatType.TYPE_TEXT_TIP;
        } else if (content_type.equals("image/normal")) {
            type = ChatType.TYPE_IMAGE;
        } else if (content_type.equals("audio/normal")) {
            type = ChatType.TYPE_AUDIO;
            // Voice messages from other users start as RECEIVE_UNREAD, while the user's own voice
            // messages keep their current status.
            if (!isSelfSend())
                status = ChatStatus.RECEIVE_UNREAD;
        } else if (content_type.equals("dialog/normal")) {
            type = ChatType.TYPE_DIALOG;
        } else if (content_type.equals("dialog/tip")) {
            type = ChatType.TYPE_DIALOG_TIP;
        } else if (content_type.equals("dialog/banner")) {
            type = ChatType.TYPE_DIALOG_BANNER;
        } else if (content_type.equals("gift/full")) {
            type = ChatType.TYPE_GIFT_FULL;
        } else if (content_type.equals("gift/list")) {
            type = ChatType.TYPE_GIFT_LIST;
        } else if (content_type.equals("dialog_video/tip")) {
            type = ChatType.TYPE_DIALOG_TIP;
            // Maps the call outcome onto the status column: "cancel" or "timeout" gives
            // CALL_CANCEL (6), "reject" gives CALL_REJECT (7), and any other action gives
            // CALL_ACCEPT (5).
            if (action.equals("cancel") || action.equals("timeout")) {
                status = ChatStatus.CALL_CANCEL;
            } else if (action.equals("reject")) {
                status = ChatStatus.CALL_REJECT;
            } else {
                status = ChatStatus.CALL_ACCEPT;
            }
        } else if (content_type.equals("notify/normal")) {
            type = ChatType.TYPE_NOTIFY_NORMAL;
        } else if (content_type.equals("gift/ask")) {
            type = ChatType.TYPE_GIFT_ASK;
        } else {
            type = ChatType.TYPE_UNSUPPORT;
            // Unknown types get a JSON Content payload carrying an upgrade notice, which
            // getTextContent can then read.
            content = JSONObject.toJSONString(new Content("暂不支持此类消息，请升级客户端"));
            MLog.i("songjun", "暂不支持此类消息，请升级客户端");
        }
        // An attached sender object overrides sender_id, so the two stay consistent before groupId
        // is derived.
        ChatUserDM user = sender;
        if (user != null) {
            sender_id = user.getId();
        }
        // Called for its side effect. When groupId is zero, this fills it from sender and
        // receiver.
        getGroupId();

        if (seq > maxLocalSeq) {
            maxLocalSeq = seq;
        }
        return true;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Applies the same content_type-to-type mapping as process(), but it changes no status and
     * performs no duplicate, recall or read handling. For unknown types it stores the notice as
     * plain text rather than as JSON.
     */
    public void setTypeByContentType() {
        if (content_type.equals("text/normal")) {
            type = ChatType.TYPE_TEXT;
        } else if (content_type.equals("text/tip")) {
            type = ChatType.TYPE_TEXT_TIP;
        } else if (content_type.equals("image/normal")) {
            type = ChatType.TYPE_IMAGE;
        } else if (content_type.equals("audio/normal")) {
            type = ChatType.TYPE_AUDIO;
        } else if (content_type.equals("dialog/normal")) {
            type = ChatType.TYPE_DIALOG;
        } else if (content_type.equals("dialog/tip")) {
            type = ChatType.TYPE_DIALOG_TIP;
        } else if (content_type.equals("dialog/banner")) {
            type = ChatType.TYPE_DIALOG_BANNER;
        } else if (content_type.equals("gift/full")) {
            type = ChatType.TYPE_GIFT_FULL;
        } else if (content_type.equals("gift/list")) {
            type = ChatType.TYPE_GIFT_LIST;
        } else if (content_type.equals("dialog_video/tip")) {
            type = ChatType.TYPE_DIALOG_TIP;
        } else if (content_type.equals("notify/normal")) {
            type = ChatType.TYPE_NOTIFY_NORMAL;
        } else if (content_type.equals("gift/ask")) {
            type = ChatType.TYPE_GIFT_ASK;
        } else {
            this.type = ChatType.TYPE_UNSUPPORT;
            this.content = "暂不支持此类消息，请升级客户端";
        }

    }

    /**
     * Conversation key for the chat list. It is the groupId as a string, for example "-42".
     */
    public String chatListKey() {
        int groupId = getGroupId();
        return String.valueOf(groupId);
    }

    /**
     * Returns the other party: the receiver when the current user sent the message, and the sender
     * otherwise. Both are loaded lazily.
     */
    public ChatUserDM chatListUser() {
        if (sender_id == Integer.valueOf(RuntimeData.getInstance().getUserId())) {
            getReceiver();
            return receiver;
        } else {
            getSender();
            return sender;
        }
    }

    /**
     * Builds the one-line preview for the chat list from type and, for call tips, from status.
     */
    public String chatListContent() {
        if (isText()) {
            return getTextContent();
        }
        if (isAudio()) {
            return "[语音]";
        }
        if (isImage()) {
            return "[图片]";
        }
        if (isDialogTip()) {
            // Status 6 is ChatStatus.CALL_CANCEL, so a cancelled or timed-out call shows as an
            // unanswered call, worded by who placed it.
            if (this.status == 6) {
                if (isSelfSend())
                    return "[未接通语音通话]";
                else
                    return "未接语音通话";
            } else {
                return "[语音通话]";
            }

        }
        if (isDialogBanner()) {
            return "未接语音通话";
        }
        if (isGift()) {
            if (isSelfSend())
                return "[赠送礼物]";
            else
                return "[收到礼物]";
        }
        if (isNotify()) {
            return "";
        }
        if (isGiftAsk()) {
            return "[求赏礼物]";
        }
        return "暂不支持此类消息，请升级客户端";
    }

    /**
     * 撤回消息广播
     */
    private boolean recall() {
        // Handles only messages whose action is "recall". Any other action lets process()
        // continue.
        if (!action.equals("recall")) {
            return false;
        }
        final ChatMsgDM message = findFirstBy(new QueryCondition() {
            @Override
            public void setWhereOrOrder(QueryBuilder qb) {
                qb.where(ChatMsgDMDao.Properties.Id.eq(recall_chat_id));
            }
        });
        // The recalled row keeps its key, but its type becomes TYPE_RECALL and its content becomes
        // this notice's text. The method returns true even when no row matched, so the notice
        // itself is never stored.
        if (message != null) {
            message.setType(ChatType.TYPE_RECALL);
            message.setContent(getTextContent());
            message.update();
        }
        return true;
    }

    /**
     * 批量阅读消息广播
     */
    private boolean readMessage() {
        // Handles only "read" actions, which carry a seq bound for the whole conversation.
        if (!TextUtils.equals(action, "read")) {
            return false;
        }
        // Selects rows in this conversation with seq <= read_chat_seq and read_status 0. For
        // example, read_chat_seq 300 marks every such row up to seq 300 in one batch update.
        List<ChatMsgDM> unRead = dbOperator().findAll(new QueryCondition() {
            @Override
            public void setWhereOrOrder(QueryBuilder qb) {
                qb.where(ChatMsgDMDao.Properties.GroupId.eq(getGroupId()),
                        ChatMsgDMDao.Properties.Seq.le(read_chat_seq),
                        ChatMsgDMDao.Properties.Read_status.eq(ChatStatus.SEND_SUCCESS));
            }
        });
        for (ChatMsgDM msg : unRead) {
            msg.setRead_status(ChatStatus.READ);
        }
        update(unRead);
        return true;
    }

    public boolean isRecall() {
        if (type == ChatMsgDM.ChatType.TYPE_RECALL) return true;
        return false;
    }

    public boolean isRe_send() {
        return re_send;
    }

    public void setRe_send(boolean re_send) {
        this.re_send = re_send;
    }

    public boolean isSelfSend() {
        // Compares sender_id with the logged-in user id from RuntimeData. Many branches above
        // depend on this comparison.
        return sender_id == Integer.valueOf(RuntimeData.getInstance().getUserId());
    }

    @Override
    public boolean afterCreate(List<ChatMsgDM> rows) {
        // Batch-create hook: passes the whole list of rows to ChatListDM.updateByChatMsgs and
        // returns its result.
        return ChatListDM.updateByChatMsgs(rows);
    }

    @Override
    public boolean beforeCreate() {
        // Resolves receiver, sender and content_type before the insert, so that the lazy fields
        // are filled on the object being stored.
        getReceiver();
        getSender();
        getContent_type();
        ChatUserDM user = sender;
        // sender_id is taken from the sender object only when it is still zero. An explicit
        // sender_id is never overwritten here.
        if (user != null && sender_id == 0) {
            sender_id = user.getId();
        }
        return super.beforeCreate();
    }

    @Override
    public boolean afterCreate() {
        // A self-sent message without a server id is kept in selfSendCache under its generated
        // localId, to be matched later against its echo.
        if (TextUtils.isEmpty(id) && isSelfSend()) {//如果自己没有聊天id但却开始发送消息..
            MLog.i("songjun", "我自己发送的消息:" + id);
            if (null == selfSendCache) {
                selfSendCache = new Hashtable<String, ChatMsgDM>();
            }
            MLog.i("songjun", "消息的自增长localId:" + localId);
            selfSendCache.put(String.valueOf(localId), this);
        }
        MLog.i("songjun", "消息的自增长seq:" + seq);
        MLog.i("songjun", "本地消息最大maxLocalSeq:" + maxLocalSeq);
        // Keeps the high-water mark at least as large as the seq just stored.
        if (seq > maxLocalSeq) {
            maxLocalSeq = seq;
        }
        // Every single-row create also refreshes the chat-list entry for this message.
        return ChatListDM.updateByChatMsg(this, false);
    }

    @Override
    public boolean beforeUpdate() {
        // Updates can carry a new seq, for example when duplicate() adopts the server copy, so the
        // high-water mark is raised here as well.
        if (seq > maxLocalSeq) {
            maxLocalSeq = seq;
        }
        return super.beforeUpdate();
    }

    @Override
    public boolean afterUpdate() {
        return ChatListDM.updateByChatMsg(this, false);
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public boolean isIs_report() {
        return is_report;
    }

    public void setIs_report(boolean is_report) {
        this.is_report = is_report;
    }

    /**
     * Derives the conversation key once, as the negated id of the other user. For example, if the
     * current user is 7, the sender is 7 and the receiver is 42, the result is -42. When groupId
     * is zero, sender must be set, and receiver must be set too when the sender is the current
     * user.
     */
    public int getGroupId() {
        if (groupId == 0) {
            if (sender.getId() == Integer.valueOf(RuntimeData.getInstance().getUserId())) {//如果为自己
                groupId = -Integer.valueOf(receiver.getId());
            } else {
                groupId = -Integer.valueOf(sender.getId());
            }

        }
        return groupId;
    }

    /**
     * Returns the other user's positive id without caching it. It uses the same sender and
     * receiver preconditions as getGroupId.
     */
    public int getUserId() {
        int userId;
        if (sender.getId() == Integer.valueOf(RuntimeData.getInstance().getUserId())) {//如果为自己
            userId = receiver.getId();
        } else {
            userId = sender.getId();
        }
        return userId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getFileOssUrl() {
        return fileOssUrl;
    }

    public void setFileOssUrl(String fileOssUrl) {
        this.fileOssUrl = fileOssUrl;
    }

    public int getRead_status() {
        return read_status;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public long getRead_chat_seq() {
        return read_chat_seq;
    }

    public void setRead_chat_seq(long read_chat_seq) {
        this.read_chat_seq = read_chat_seq;
    }

    public String getRecall_chat_id() {
        return recall_chat_id;
    }

    public void setRecall_chat_id(String recall_chat_id) {
        this.recall_chat_id = recall_chat_id;
    }

    public boolean isPrompts() {
        return prompts;
    }

    public void setPrompts(boolean prompts) {
        this.prompts = prompts;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so printing a message never triggers the sender or receiver
        // lookups.
        return "ChatMsgDM{" +
                "localId=" + localId +
                ", id='" + id + '\'' +
                ", seq=" + seq +
                ", action='" + action + '\'' +
                ", content='" + content + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", created_at=" + created_at +
                ", description='" + description + '\'' +
                ", groupId=" + groupId +
                ", sender_id=" + sender_id +
                ", sender=" + sender +
                ", message_id='" + message_id + '\'' +
                ", receiver=" + receiver +
                ", content_type='" + content_type + '\'' +
                ", recall_chat_id='" + recall_chat_id + '\'' +
                ", re_send=" + re_send +
                ", selfSendCache=" + selfSendCache +
                ", fileOssUrl='" + fileOssUrl + '\'' +
                ", batchUnReadCount=" + batchUnReadCount +
                '}';
    }

    /**
     * Returns the same field as isIs_report.
     */
    public boolean getIs_report() {
        return is_report;
    }
}
