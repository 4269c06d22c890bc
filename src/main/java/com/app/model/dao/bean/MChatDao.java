/*
 * Maps MCHAT rows to MChat objects for greenDAO. Properties gives each column its ordinal,
 * readEntity fills an MChat from the cursor at offset plus that ordinal, and the two bindValues
 * overloads write the same 17 values into statement slots 1 to 17. None of the columns is flagged
 * as a primary key, so all four key methods return null or false.
 */
package com.app.model.dao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Read-only DAO of the legacy message table MCHAT, which ChatPresenter copies once into
 * CHAT_MSG_DM. The app no longer creates this table; it only exists in databases of older
 * installs.
 */
public class MChatDao extends AbstractDao<MChat, Long> {

    /**
     * DaoConfig reads this constant by reflection to name the table in the SQL it builds.
     */
    public static final String TABLENAME = "MCHAT";

    /**
     * Columns of table MCHAT, in column order.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must equal the offset that readEntity adds and be one less than the bind
         * slot, so reordering a column means changing all three places.
         */
        public final static Property ChatId = new Property(0, String.class, "chatId", false, "CHAT_ID");
        public final static Property Seq = new Property(1, long.class, "seq", false, "SEQ");
        public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property ContentType = new Property(4, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property CreatedAt = new Property(5, long.class, "createdAt", false, "CREATED_AT");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public final static Property SenderId = new Property(8, String.class, "senderId", false, "SENDER_ID");
        public final static Property BigUrl = new Property(9, String.class, "bigUrl", false, "BIG_URL");
        public final static Property PreviewUrl = new Property(10, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property Size = new Property(11, String.class, "size", false, "SIZE");
        public final static Property FilePath = new Property(12, String.class, "filePath", false, "FILE_PATH");
        public final static Property Duration = new Property(13, long.class, "duration", false, "DURATION");
        public final static Property Name = new Property(14, String.class, "name", false, "NAME");
        public final static Property Number = new Property(15, int.class, "number", false, "NUMBER");
        public final static Property RedirectUrl = new Property(16, String.class, "redirectUrl", false, "REDIRECT_URL");
    }

    /**
     * Creates a DAO not tied to any session. DaoSession uses the two-argument constructor instead.
     */
    public MChatDao(DaoConfig config) {
        super(config);
    }

    public MChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Slot n holds the column of ordinal n - 1; for example, contentType with ordinal 4 goes to
     * slot 5. A null string is skipped rather than bound. Without clearBindings first, a reused
     * statement would keep the previous entity's value in that slot; once cleared, the slot is SQL
     * NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MChat entity) {
        stmt.clearBindings();

        String chatId = entity.getChatId();
        if (chatId != null) {
            stmt.bindString(1, chatId);
        }
        // Primitive fields are bound every time, with no null case.
        stmt.bindLong(2, entity.getSeq());

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(5, contentType);
        }
        stmt.bindLong(6, entity.getCreatedAt());
        // The int fields status and number go through bindLong, widened without loss.
        stmt.bindLong(7, entity.getStatus());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(9, senderId);
        }

        String bigUrl = entity.getBigUrl();
        if (bigUrl != null) {
            stmt.bindString(10, bigUrl);
        }

        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(11, previewUrl);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(12, size);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(13, filePath);
        }
        stmt.bindLong(14, entity.getDuration());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(15, name);
        }
        stmt.bindLong(16, entity.getNumber());

        String redirectUrl = entity.getRedirectUrl();
        if (redirectUrl != null) {
            stmt.bindString(17, redirectUrl);
        }
    }

    /**
     * Binds the same slots as the DatabaseStatement overload, but for an Android SQLiteStatement.
     * A change to one overload has to be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MChat entity) {
        stmt.clearBindings();

        String chatId = entity.getChatId();
        if (chatId != null) {
            stmt.bindString(1, chatId);
        }
        stmt.bindLong(2, entity.getSeq());

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(5, contentType);
        }
        stmt.bindLong(6, entity.getCreatedAt());
        stmt.bindLong(7, entity.getStatus());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(9, senderId);
        }

        String bigUrl = entity.getBigUrl();
        if (bigUrl != null) {
            stmt.bindString(10, bigUrl);
        }

        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(11, previewUrl);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(12, size);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(13, filePath);
        }
        stmt.bindLong(14, entity.getDuration());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(15, name);
        }
        stmt.bindLong(16, entity.getNumber());

        String redirectUrl = entity.getRedirectUrl();
        if (redirectUrl != null) {
            stmt.bindString(17, redirectUrl);
        }
    }

    /**
     * No key column, so no key is read from the cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public MChat readEntity(Cursor cursor, int offset) {
        MChat entity = new MChat();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MChat entity, int offset) {
        // offset is where this table's columns begin in the cursor row, and the column of ordinal
        // n is read at offset + n. String columns turn SQL NULL into null, while the numeric
        // columns seq, createdAt, status, duration and number are read with no null check.
        entity.setChatId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSeq(cursor.getLong(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedAt(cursor.getLong(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSenderId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBigUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPreviewUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSize(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFilePath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDuration(cursor.getLong(offset + 13));
        entity.setName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNumber(cursor.getInt(offset + 15));
        entity.setRedirectUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /**
     * The SQLite row id of an insert is dropped, because MChat has no field to hold a key.
     */
    @Override
    protected final Long updateKeyAfterInsert(MChat entity, long rowId) {
        return null;
    }

    @Override
    public Long getKey(MChat entity) {
        return null;
    }

    /**
     * Reports every entity as keyless, in line with getKey returning null.
     */
    @Override
    public boolean hasKey(MChat entity) {
        return false;
    }

    /**
     * True because the three-argument readEntity can refill an existing MChat in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
