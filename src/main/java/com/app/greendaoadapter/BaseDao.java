/*
 * An entity subclass calls create, update or delete on itself, and each call casts this to T and
 * hands it to the greenDAO dao that the subclass returns from dao(). Each single-row write first
 * asks its before-hook, and a true answer cancels the write with a false result. Success runs the
 * matching after-hook. When useCache is on, ModelCache stays in step: the entity is added on
 * create, removed on delete, and every entry of the class is dropped on deleteAll. In create,
 * update, delete, deleteAll and executeSQL, dao exceptions are logged and turned into false.
 * Queries take a greenDAO QueryBuilder and let a QueryCondition add its where and order clauses.
 */
package com.app.greendaoadapter;

import com.app.util.MLog;
import com.app.util.ModelCache;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * GreenDao 数据库表操作封装
 *
 * */
public abstract class BaseDao<T> implements DaoOperations<T> {
    /**
     * 当前Dao使用的Cache，默认使用Cache
     */
    private boolean useCache = true;

    /**
     * 新建数据，可重写以下方法：
     * <li/>{@link #beforeCreate()}
     * <li/>{@link #afterCreate()}
     */
    public boolean create() {
        // The default hooks return false, so the insert goes ahead unless a subclass overrides
        // beforeCreate to return true.
        if (beforeCreate()) {
            return false;
        }
        long effectedRows = 0;
        try {
            effectedRows = dao().insert((T) this);
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        // insert returns the new row id, so a value below 1 counts as failure and skips both the
        // cache and afterCreate.
        if (effectedRows < 1) {
            return false;
        }
        // The cache entry is added only after the insert is confirmed, so a failed insert never
        // reaches ModelCache.
        if (useCache) {
            ModelCache.instance().addCache(this);
        }
        afterCreate();
        return true;
    }

    /**
     * 更新数据，同时触发更新回调
     */
    public boolean update() {
        return update(true);
    }

    /**
     * 更新数据，根据传入的参数决定是否触发回调
     *
     * @param runAfterUpdate
     */
    public boolean update(boolean runAfterUpdate) {
        // A true return from beforeUpdate cancels the update even when runAfterUpdate is false.
        if (beforeUpdate()) {
            return false;
        }
        try {
            dao().update((T) this);
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        // runAfterUpdate only decides whether afterUpdate runs; the database write happens either
        // way.
        if (runAfterUpdate) afterUpdate();
        return true;
    }

    /**
     * 删除数据， . 如果被删除的对应的缓存，会删除该缓存
     */
    public boolean delete() {
        if (beforeDelete()) {
            return false;
        }
        try {
            dao().delete((T) this);
            // The cache is cleared only after the row delete succeeds, so a failed delete leaves
            // the cached entity in place.
            if (useCache) {
                ModelCache.instance().remove(this);
            }
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        afterDelete();
        return true;
    }

    @Override
    public boolean deleteAll() {
        try {
            dao().deleteAll();
            if (useCache) {
                // Removes every cached entry of this runtime class, matching the whole table that
                // dao().deleteAll() just emptied.
                ModelCache.instance().removeAll(this.getClass());
            }
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 根据本地ID获取
     *
     * @param localId
     */
    public T findFirstByLocalId(long localId) {
        T t = null;
        // load looks the row up by primary key and gives null when no such row exists.
        t = (T) dao().load(localId);

        if (t != null) {
            return t;
        }
        return null;
    }

    @Override
    public boolean create(List<T> models) {
        try {
            // The whole list is inserted in one transaction; no beforeCreate runs and nothing goes
            // into ModelCache, only afterCreate(models).
            dao().insertInTx(models);
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        afterCreate(models);
        return true;
    }

    @Override
    public T findFirstBy(QueryCondition condition) {
        QueryBuilder qb = dao().queryBuilder();
        if (null != condition) {
            condition.setWhereOrOrder(qb);
        }
        // greenDAO's unique() throws when more than one row matches, so limit(1) makes it return
        // the first match or null.
        qb.limit(1);
        T t = (T) qb.unique();

        if (t != null) {
            return t;
        }
        return null;
    }

    @Override
    public List<T> findBy(QueryCondition condition) {
        // A null condition adds no clauses, so every row of the table comes back.
        QueryBuilder qb = dao().queryBuilder();
        if (null != condition) {
            condition.setWhereOrOrder(qb);
        }
        List<T> list = qb.list();

        if (list != null) {
            return list;
        }
        return null;
    }

    @Override
    public List<T> findAllByOrder(Property order, boolean ascOrder) {
        QueryBuilder qb = dao().queryBuilder();
        if (ascOrder) {
            qb.orderAsc(order);
        } else {
            qb.orderDesc(order);
        }
        return qb.list();
    }

    @Override
    public List<T> findAll(QueryCondition condition) {
        // Same as findBy, including when the condition is null.
        return findBy(condition);
    }

    /**
     * 更新数据，同时触发更新回调
     */
    public boolean update(List<T> models) {
        try {
            // One transaction for the batch; no beforeUpdate runs and the single-entity
            // afterUpdate is not called.
            dao().updateInTx(models);
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        afterUpdate(models);
        return true;
    }


    @Override
    public boolean deleteBy(QueryCondition condition) {
        QueryBuilder qb = dao().queryBuilder();
        if (null != condition) {
            condition.setWhereOrOrder(qb);
        }

        // Deletes rows in SQL without touching greenDAO's identity scope, then detachAll drops
        // every in-memory entity of this dao so a deleted row is not served again from memory.
        // ModelCache is left as it is, and exceptions are not caught here.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
        dao().detachAll();
        return true;
    }

    public boolean deleteBy(WhereCondition cond, WhereCondition... condMore) {
        QueryBuilder qb = dao().queryBuilder();
        qb.where(cond, condMore);
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
        dao().detachAll();
        return true;
    }

    public boolean executeSQL(String sql) {
        try {
            // Runs the raw statement on the same database the dao uses.
            dao().getDatabase().execSQL(sql);
        } catch (Exception e) {
            MLog.e("", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Whether this model is cacheable
     *
     * @return true for using cache, false for not using cache
     */
    public boolean isUseCache() {
        return useCache;
    }

    /**
     * @see #isUseCache
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 方法说明：在新建数据之前，对数据属性做操作
     */
    public boolean beforeCreate() {
        // Return true to cancel create(); the default lets it proceed.
        return false;
    }

    /**
     * 方法说明：在新建数据之后，执行相关的回调
     */
    public boolean afterCreate() {
        // create() ignores the value this returns.
        return false;
    }

    /**
     * 方法说明：在更新数据之前，执行相关的回调
     */
    public boolean beforeUpdate() {
        // Return true to cancel update().
        return false;
    }

    /**
     * 方法说明：在更新数据之后，执行相关的回调
     */
    public boolean afterUpdate() {
        return false;
    }


    /**
     * 方法说明：在删除数据之前，执行相关的回调
     */
    public boolean beforeDelete() {
        // Return true to cancel delete().
        return false;
    }

    /**
     * 方法说明：在删除数据之后，执行相关的回调
     */
    public boolean afterDelete() {
        return false;
    }

    /**
     * 方法说明：在新建数据之后，执行相关的回调
     */
    public boolean afterCreate(List<T> models) {
        return false;
    }

    /**
     * 方法说明：在更新数据之后，执行相关的回调
     */
    public boolean afterUpdate(List<T> models) {
        return false;
    }

    /**
     * Must return the dao for this subclass's entity type, since every write casts this to T.
     */
    public abstract AbstractDao dao();
}
