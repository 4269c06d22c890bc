package com.app.model.dao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table CHAT_USER_DM: chat peers by user id (the key is the server's user id).
 */
public class ChatUserDMDao extends AbstractDao<ChatUserDM, Long> {

    public static final String TABLENAME = "CHAT_USER_DM";

    /**
     * Columns of table CHAT_USER_DM, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, int.class, "id", true, "ID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar_url = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Sex = new Property(3, int.class, "sex", false, "SEX");
        public final static Property Age = new Property(4, int.class, "age", false, "AGE");
        public final static Property Level = new Property(5, int.class, "level", false, "LEVEL");
    }

    public ChatUserDMDao(DaoConfig config) {
        super(config);
    }

    public ChatUserDMDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_USER_DM\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," +
                "\"NICKNAME\" TEXT ," +
                "\"AVATAR_URL\" TEXT ," +
                "\"SEX\" INTEGER NOT NULL ," +
                "\"AGE\" INTEGER NOT NULL ," +
                "\"LEVEL\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_USER_DM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatUserDM entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
        stmt.bindLong(4, entity.getSex());
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getLevel());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatUserDM entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
        stmt.bindLong(4, entity.getSex());
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getLevel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public ChatUserDM readEntity(Cursor cursor, int offset) {
        ChatUserDM entity = new ChatUserDM();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatUserDM entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.getInt(offset + 3));
        entity.setAge(cursor.getInt(offset + 4));
        entity.setLevel(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatUserDM entity, long rowId) {
        entity.setId((int) rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatUserDM entity) {
        if (entity != null) {
            return (long) entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatUserDM entity) {
        return entity.getId() != 0;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
