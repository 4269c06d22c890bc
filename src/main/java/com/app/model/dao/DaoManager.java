package com.app.model.dao;

import com.app.greendaoadapter.BaseDatabase;
import com.app.model.dao.bean.ChatListDM;
import com.app.model.dao.bean.ChatListDMDao;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.dao.bean.ChatMsgDMDao;
import com.app.model.dao.bean.ChatUserDM;
import com.app.model.dao.bean.ChatUserDMDao;
import com.app.model.dao.bean.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * The chat database. Each logged-in user gets a file of its own: open(context, name, callback)
 * closes the previous file and loads the caches from the new one.
 */
public class DaoManager extends BaseDatabase {
    private static final int DB_VERSION = 1;

    private static DaoManager instance;

    /**
     * Guards daoSession. It is not the instance lock that open() holds while loading the caches,
     * so entity code that already holds its own cache lock can still reach the session.
     */
    private final Object sessionLock = new Object();
    private DaoSession daoSession;

    public static synchronized DaoManager instance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    private DaoManager() {
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    @Override
    public void onCreate(Database db) {
        ChatMsgDMDao.createTable(db, false);
        ChatListDMDao.createTable(db, false);
        ChatUserDMDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        ChatMsgDMDao.createTable(db, true);
        ChatListDMDao.createTable(db, true);
        ChatUserDMDao.createTable(db, true);
    }

    /**
     * The session of the open database.
     *
     * @throws IllegalStateException when no database has been opened
     */
    public DaoSession getDaoSession() {
        synchronized (sessionLock) {
            if (daoSession == null) {
                Database db = getWritableDb();
                if (db == null) {
                    throw new IllegalStateException("no chat database is open");
                }
                daoSession = new DaoSession(db);
            }
            return daoSession;
        }
    }

    @Override
    public synchronized void close() {
        synchronized (sessionLock) {
            super.close();
            daoSession = null;
        }
    }

    @Override
    public void loadCache() {
        ChatUserDM.loadCache();
        ChatListDM.loadCache();
        ChatMsgDM.loadCache();
    }
}
