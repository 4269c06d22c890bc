/*
 * Maps MUSER rows to MUser objects. Properties numbers the four columns 0 to 3, readEntity reads
 * each at offset plus its number, and both bindValues overloads write them to statement slots 1 to
 * 4. Id carries a false primary-key flag, so the four key methods report no key.
 */
package com.app.model.dao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Read-only DAO of the legacy user table MUSER, which ChatPresenter copies once into CHAT_USER_DM.
 * The app no longer creates this table; it only exists in databases of older installs.
 */
public class MUserDao extends AbstractDao<MUser, Long> {

    public static final String TABLENAME = "MUSER";

    /**
     * Columns of table MUSER, in column order.
     */
    public static class Properties {
        /**
         * Id is a String column whose primary-key flag is false, so greenDAO treats the table as
         * keyless even though a column is named ID.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar_url = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Sex = new Property(3, int.class, "sex", false, "SEX");
    }

    public MUserDao(DaoConfig config) {
        super(config);
    }

    public MUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * clearBindings keeps a null id, nickname or avatar_url from inheriting the previous entity's
     * value in a reused statement. sex is an int, always bound and widened by bindLong.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MUser entity) {
        stmt.clearBindings();

        String id_ = entity.getId();
        if (id_ != null) {
            stmt.bindString(1, id_);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
        stmt.bindLong(4, entity.getSex());
    }

    /**
     * Same four slots as the DatabaseStatement overload, for an Android SQLiteStatement. The two
     * overloads have to change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MUser entity) {
        stmt.clearBindings();

        String id_ = entity.getId();
        if (id_ != null) {
            stmt.bindString(1, id_);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
        stmt.bindLong(4, entity.getSex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public MUser readEntity(Cursor cursor, int offset) {
        // Each call returns a new MUser filled by the three-argument overload.
        MUser entity = new MUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MUser entity, int offset) {
        // Column n is read at offset + n. The three string columns turn SQL NULL into null, and
        // sex is read with no null check.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.getInt(offset + 3));
    }

    /**
     * The insert row id is not kept, because MUser has no key field.
     */
    @Override
    protected final Long updateKeyAfterInsert(MUser entity, long rowId) {
        return null;
    }

    @Override
    public Long getKey(MUser entity) {
        return null;
    }

    @Override
    public boolean hasKey(MUser entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the three-argument readEntity can refill an existing MUser.
        return true;
    }
}
