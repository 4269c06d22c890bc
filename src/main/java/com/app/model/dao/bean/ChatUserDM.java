package com.app.model.dao.bean;

import android.text.TextUtils;

import com.app.greendaoadapter.BaseDao;
import com.app.model.dao.DaoManager;
import com.app.model.protocol.bean.User;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;

/**
 * Local copy of a chat peer (sender or receiver of a ChatMsgDM), keyed by the server's user id.
 * Rows read once are kept in memory until the next database is opened.
 */
public class ChatUserDM extends BaseDao<ChatUserDM> {
    private static final Map<Integer, ChatUserDM> cache = new HashMap<Integer, ChatUserDM>();

    private int id;
    private String nickname;
    private String avatar_url;
    private int sex;
    private int age;
    private int level;

    public ChatUserDM() {
    }

    /**
     * Copies the profile fields of a server user; a non-numeric user id leaves id 0.
     */
    public ChatUserDM(User user) {
        this.id = toInt(user.getId());
        this.nickname = user.getNickname();
        this.avatar_url = user.getAvatar_url();
        this.sex = user.getSex();
        this.age = toInt(user.getAge());
        this.level = user.getLevel();
    }

    private static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public AbstractDao dao() {
        return DaoManager.instance().getDaoSession().getChatUserDMDao();
    }

    /**
     * Forgets the rows of the previous database; called when a database is opened.
     */
    public static synchronized void loadCache() {
        cache.clear();
    }

    /**
     * The user from memory, else from the open database; null when unknown or no database is open.
     */
    public static synchronized ChatUserDM findFirstById(int id) {
        ChatUserDM user = cache.get(id);
        if (user != null || DaoManager.instance().getDbName() == null) {
            return user;
        }
        user = DaoManager.instance().getDaoSession().getChatUserDMDao().load((long) id);
        if (user != null) {
            cache.put(id, user);
        }
        return user;
    }

    /**
     * Takes over the non-empty fields of other that differ from this row and saves the row if
     * anything changed. The id is never copied.
     *
     * @return true when this row changed
     */
    public boolean merge(ChatUserDM other) {
        if (other == null || other == this) {
            return false;
        }
        boolean changed = false;
        if (!TextUtils.isEmpty(other.nickname) && !TextUtils.equals(nickname, other.nickname)) {
            nickname = other.nickname;
            changed = true;
        }
        if (!TextUtils.isEmpty(other.avatar_url)
                && !TextUtils.equals(avatar_url, other.avatar_url)) {
            avatar_url = other.avatar_url;
            changed = true;
        }
        if (other.sex != 0 && other.sex != sex) {
            sex = other.sex;
            changed = true;
        }
        if (other.age != 0 && other.age != age) {
            age = other.age;
            changed = true;
        }
        if (other.level != 0 && other.level != level) {
            level = other.level;
            changed = true;
        }
        if (changed) {
            update();
        }
        return changed;
    }

    /**
     * Stores a user that came with a message: a new user is inserted, a known one merged.
     */
    static void save(ChatUserDM user) {
        if (user == null || user.getId() <= 0) {
            return;
        }
        ChatUserDM known = findFirstById(user.getId());
        if (known == null) {
            user.create();
        } else {
            known.merge(user);
        }
    }

    @Override
    public boolean afterCreate() {
        synchronized (ChatUserDM.class) {
            cache.put(id, this);
        }
        return super.afterCreate();
    }

    @Override
    public boolean afterDelete() {
        synchronized (ChatUserDM.class) {
            cache.remove(id);
        }
        return super.afterDelete();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
