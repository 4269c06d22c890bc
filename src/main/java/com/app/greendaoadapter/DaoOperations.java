/*
 * Declares the batch create, query and delete operations that BaseDao carries out through
 * greenDAO, with QueryCondition supplying where and order clauses.
 */
package com.app.greendaoadapter;

import java.util.List;

import org.greenrobot.greendao.Property;

/**
 * 描述：数据库操作接口
 */
public interface DaoOperations<T> {
    boolean create(List<T> model);

    boolean deleteAll();

    public T findFirstBy(QueryCondition condition);

    public List<T> findBy(QueryCondition condition);

    public List<T> findAllByOrder(Property order, boolean ascOrder);

    List<T> findAll(QueryCondition condition);

    public boolean deleteBy(QueryCondition condition);
}
