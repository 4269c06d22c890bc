/*
 * Keeps at most one DbOpenHelper open. open reuses the helper when the name matches; otherwise it
 * closes the old one and builds a new one with the subclass's version. load then opens the
 * writable database and calls loadCache. With a callback, loading runs on the CPU executor and
 * onLoaded is posted to the main executor. Without one, loading blocks the caller.
 */
package com.app.greendaoadapter;

import android.content.Context;

import com.app.executor.ExecutorManager;

import org.greenrobot.greendao.database.Database;

/**
 * 描述： 创建、打开和关闭数据库
 */
public abstract class BaseDatabase implements DatabaseAccess {

    public interface OpenCallback {
        void onLoaded();
    }

    public abstract int getVersion();

    private DbOpenHelper helper = null;

    /**
     * @param dbName DB name
     */
    public synchronized void open(final Context context, final String dbName, final OpenCallback callback) {
        // Opening the same name again skips loading and only notifies the callback on the main
        // executor.
        if (null != helper && helper.getDatabaseName().contentEquals(dbName)) {
            // 已打开同名数据库，不再重复加载
            if (callback != null) {
                ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded();
                    }
                });
            }
            return;
        } else {
            // The previous database is closed before its helper is replaced, so two helpers are
            // never held at once.
            close();
            //使用给定的数据库
            helper = new DbOpenHelper(this, context, dbName, getVersion());
        }
        // Without a callback, the database opens and the cache loads on the calling thread before
        // open returns.
        if (callback == null) {
            load();
        } else {
            ExecutorManager.getInstance().getCpuExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    load();
                    ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded();
                        }
                    });
                }
            });
        }
    }

    private void load() {
        // The writable database is opened before loadCache, so the cache reads from an open
        // database.
        helper.getWritableDb();
        loadCache();
    }

    public void close() {
        if (null != helper) {
            helper.close();
            helper = null;
        }
    }

    public String getDbName() {
        if (null != helper) {
            return helper.getDatabaseName();
        }
        return null;
    }


    public Database getWritableDb() {
        if (null != helper) {
            return helper.getWritableDb();
        }
        return null;
    }

    /**
     * Called after the database is opened; on the CPU executor when open was given a callback.
     */
    public abstract void loadCache();
}
