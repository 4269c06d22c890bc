package com.app.greendaoadapter;

import org.greenrobot.greendao.database.Database;

/**
 * Schema callbacks DbOpenHelper hands to the database owner.
 */
public interface DatabaseAccess {
    /**
     * Creates the tables of a new database file.
     */
    void onCreate(Database db);

    /**
     * Brings a database file written by an older schema version up to date.
     */
    void onUpgrade(Database db, int oldVersion, int newVersion);
}
