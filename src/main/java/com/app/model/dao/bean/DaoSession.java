/*
 * Builds one DAO for each of five entity types over a single Database and registers each under its
 * entity class, so the session's generic entity calls reach the matching DAO. Each DAO gets its
 * own DaoConfig from config, with the identity scope switched off. The getters return the same DAO
 * instances for the whole life of the session.
 */
package com.app.model.dao.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of one open database. No identity scope: every query builds new entity objects, the
 * in-memory caches of the entity classes decide which instances are shared.
 */
public class DaoSession extends AbstractDaoSession {

    private final ChatMsgDMDao chatMsgDMDao;
    private final ChatListDMDao chatListDMDao;
    private final ChatUserDMDao chatUserDMDao;
    private final MChatDao mChatDao;
    private final MUserDao mUserDao;

    public DaoSession(Database db) {
        super(db);
        // Each DAO receives this session as its second argument, which ties the DAO to the
        // session.
        chatMsgDMDao = new ChatMsgDMDao(config(db, ChatMsgDMDao.class), this);
        chatListDMDao = new ChatListDMDao(config(db, ChatListDMDao.class), this);
        chatUserDMDao = new ChatUserDMDao(config(db, ChatUserDMDao.class), this);
        mChatDao = new MChatDao(config(db, MChatDao.class), this);
        mUserDao = new MUserDao(config(db, MUserDao.class), this);

        // Registration maps an entity class to its DAO. AbstractDaoSession's generic methods, such
        // as insert or load given an entity, look the DAO up through this map.
        registerDao(ChatMsgDM.class, chatMsgDMDao);
        registerDao(ChatListDM.class, chatListDMDao);
        registerDao(ChatUserDM.class, chatUserDMDao);
        registerDao(MChat.class, mChatDao);
        registerDao(MUser.class, mUserDao);
    }

    /**
     * A fresh DaoConfig per DAO class, since DaoConfig reads the table name and columns from the
     * class it is given. IdentityScopeType.None leaves the config without an entity cache.
     */
    private static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    public ChatMsgDMDao getChatMsgDMDao() {
        return chatMsgDMDao;
    }

    public ChatListDMDao getChatListDMDao() {
        return chatListDMDao;
    }

    public ChatUserDMDao getChatUserDMDao() {
        return chatUserDMDao;
    }

    public MChatDao getMChatDao() {
        return mChatDao;
    }

    public MUserDao getMUserDao() {
        return mUserDao;
    }
}
