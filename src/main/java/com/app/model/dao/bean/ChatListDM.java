package com.app.model.dao.bean;

import android.text.TextUtils;

import com.app.greendaoadapter.BaseDao;
import com.app.greendaoadapter.DaoOperations;
import com.app.executor.ExecutorManager;
import com.app.model.dao.DaoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;

/**
 * One conversation of the chat list: the peer's user id, the newest message's text and time, and
 * the count of messages from the peer not yet seen. Rows are keyed by ChatMsgDM.chatListKey()
 * ("-42" for the private chat with user 42) and all of them are kept in memory.
 */
public class ChatListDM extends BaseDao<ChatListDM> {
    /**
     * Sum of unReadCount over all conversations.
     */
    public static int totalUnReadCount = 0;

    /**
     * User id of the conversation on screen; its messages are not counted as unread.
     */
    private static String currentUerId = "";

    private static final Map<String, ChatListDM> chats = new HashMap<String, ChatListDM>();

    /**
     * The list last handed out by cache(); delete() takes rows out of it.
     */
    private static List<ChatListDM> shownList = new ArrayList<ChatListDM>();

    private static class DBInstanceHoler {
        private static DaoOperations<ChatListDM> dbOperator = new ChatListDM();
    }

    public static DaoOperations<ChatListDM> dbOperator() {
        return DBInstanceHoler.dbOperator;
    }

    private Long localId;
    private String chatId;
    private int id;
    private String content;
    private int unReadCount;
    private long updatedAt;
    private long lastSeq;

    public ChatListDM() {
    }

    @Override
    public AbstractDao dao() {
        return DaoManager.instance().getDaoSession().getChatListDMDao();
    }

    /**
     * Reads every conversation of the open database into memory.
     */
    public static synchronized void loadCache() {
        chats.clear();
        shownList.clear();
        totalUnReadCount = 0;
        List<ChatListDM> rows = DaoManager.instance().getDaoSession().getChatListDMDao().loadAll();
        for (ChatListDM row : rows) {
            chats.put(row.getChatId(), row);
            totalUnReadCount += row.getUnReadCount();
        }
    }

    /**
     * The shown list of all conversations, newest first, refilled from the cache; it is kept up to
     * date as messages arrive, so a screen holding it shows the new state once told (event 24).
     */
    public static synchronized List<ChatListDM> cache() {
        List<ChatListDM> list = shownList;
        list.clear();
        list.addAll(chats.values());
        Collections.sort(list, new Comparator<ChatListDM>() {
            @Override
            public int compare(ChatListDM a, ChatListDM b) {
                if (a.updatedAt == b.updatedAt) {
                    return 0;
                }
                return a.updatedAt > b.updatedAt ? -1 : 1;
            }
        });
        return list;
    }

    /**
     * On the main thread: refills the shown list and posts 24 (the chat list changed) and 10 (the
     * unread count changed).
     */
    private static void changed() {
        ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                cache();
                EventBus.getDefault().post(24);
                EventBus.getDefault().post(10);
            }
        });
    }

    public static synchronized ChatListDM findChatListById(String chatId) {
        return chats.get(chatId);
    }

    /**
     * Brings the conversation of one stored message up to date, creating it on its first message.
     * The newest message (by seq) sets text and time; a message from the peer newer than any seen
     * before adds one unread, unless read is true or its conversation is on screen. The sender and
     * receiver that came with the message are stored as ChatUserDM rows.
     *
     * @return true when the conversation was saved
     */
    public static synchronized boolean updateByChatMsg(ChatMsgDM msg, boolean read) {
        ChatUserDM.save(msg.getSender());
        ChatUserDM.save(msg.getReceiver());
        String chatId = msg.chatListKey();
        ChatListDM chat = chats.get(chatId);
        boolean isNew = chat == null;
        if (isNew) {
            chat = new ChatListDM();
            chat.chatId = chatId;
            chat.id = Math.abs(msg.getGroupId());
        }
        if (isNew || msg.getSeq() >= chat.lastSeq) {
            chat.content = msg.chatListContent();
            chat.updatedAt = msg.getCreated_at();
        }
        if (!read && !msg.isSelfSend() && (isNew || msg.getSeq() > chat.lastSeq)
                && !TextUtils.equals(currentUerId, String.valueOf(chat.id))) {
            chat.unReadCount++;
            totalUnReadCount++;
        }
        if (msg.getSeq() > chat.lastSeq) {
            chat.lastSeq = msg.getSeq();
        }
        if (isNew) {
            if (!chat.create()) {
                totalUnReadCount -= chat.unReadCount;
                return false;
            }
            chats.put(chatId, chat);
            changed();
            return true;
        }
        changed();
        return chat.update();
    }

    public static synchronized boolean updateByChatMsgs(List<ChatMsgDM> msgs) {
        boolean changed = false;
        for (ChatMsgDM msg : msgs) {
            changed |= updateByChatMsg(msg, false);
        }
        return changed;
    }

    /**
     * Marks the conversation as seen.
     */
    public void resetUnReadCount() {
        synchronized (ChatListDM.class) {
            totalUnReadCount -= unReadCount;
            if (totalUnReadCount < 0) {
                totalUnReadCount = 0;
            }
            unReadCount = 0;
        }
        update();
    }

    @Override
    public boolean afterDelete() {
        synchronized (ChatListDM.class) {
            chats.remove(chatId);
            shownList.remove(this);
            totalUnReadCount -= unReadCount;
            if (totalUnReadCount < 0) {
                totalUnReadCount = 0;
            }
        }
        return super.afterDelete();
    }

    @Override
    public boolean deleteAll() {
        boolean deleted = super.deleteAll();
        if (deleted) {
            synchronized (ChatListDM.class) {
                chats.clear();
                shownList.clear();
                totalUnReadCount = 0;
            }
        }
        return deleted;
    }

    public static String getCurrentChatUSerId() {
        return currentUerId;
    }

    public static void setCurrentUerId(String userId) {
        currentUerId = userId;
    }

    /**
     * The unread count as shown on the badge: "99+" above 99.
     */
    public String getShowCount() {
        return unReadCount > 99 ? "99+" : String.valueOf(unReadCount);
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }
}
