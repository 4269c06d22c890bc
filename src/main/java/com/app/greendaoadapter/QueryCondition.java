package com.app.greendaoadapter;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Lets a caller add where, order and limit clauses to the query BaseDao runs.
 */
public interface QueryCondition {
    /**
     * Change qb in place; BaseDao runs the builder after this returns.
     */
    void setWhereOrOrder(QueryBuilder qb);
}
