package com.app.greendaoadapter;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens one named database file. Table creation and upgrades are left to the owning database;
 * on every open the SQL scripts under assets/sql that this file has not run yet are executed.
 */
public class DbOpenHelper extends DatabaseOpenHelper {
    private final DatabaseAccess access;
    private final Context context;
    private final String name;

    public DbOpenHelper(BaseDatabase database, Context context, String name, int version) {
        super(context, name, version);
        // The database is kept only as a DatabaseAccess, so BaseDatabase must implement it.
        this.access = database;
        this.context = context;
        this.name = name;
    }

    @Override
    public void onCreate(Database db) {
        access.onCreate(db);
        // A new file gets the tracking table right after its schema, before onOpen runs the
        // scripts.
        SqlAssetLoader.createTrackingTable(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        access.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(Database db) {
        // Runs on every open, after onCreate or onUpgrade. Creating the table here also covers an
        // existing file that skipped onCreate.
        SqlAssetLoader.createTrackingTable(db, true);
        // Scripts are tracked per database name.
        SqlAssetLoader.runUpdates(context, db, name);
    }
}
