/*
 * Applies one-off SQL scripts from assets/sql to a database and records each applied file name in
 * UPDATE_SQL_FILE. On the first run for a database name, a flag in SPManager marks that run. Every
 * script present then is recorded but not executed. On later runs, each unrecorded script is
 * executed and recorded when it succeeds. createTrackingTable must have made the table before
 * runUpdates.
 */
package com.app.greendaoadapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.app.util.SPManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.database.Database;

/**
 * 向数据库中添加存放Sql文件名称的表"UPDATE_SQL_FILE"
 * 第一次安装软件时，不执行asset下的Sql文件，
 * 之后通过查询"UPDATE_SQL_FILE"表，对assert中没有执行过的Sql脚本，将被依次执行
 *
 * */
public class SqlAssetLoader {
    public static void createTrackingTable(Database db, boolean ifNotExists) {
        // With ifNotExists, repeat calls leave an existing table alone instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"UPDATE_SQL_FILE\"" +
                " (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"FILE_NAME\" TEXT);");
    }

    public static synchronized void runUpdates(Context context, Database db, String name) {
        // Each database name has its own first-install flag.
        String key = "db_first_install_" + name;
        boolean isFistInstall = SPManager.getInstance(context).getBoolean(key, true);

        // listAssets gives null when listing fails, and both branches guard against it.
        String[] files = listAssets(context, "sql");
        // On first install the scripts are marked as done without running, so only files added to
        // assets later will execute.
        if (isFistInstall) {
            if (files != null) {
                for (String string : files) {
                    recordExecuted(string, db);
                }
            }
            SPManager.getInstance(context).putBoolean(key, false);
            return;
        }

        //查询已处理过的sql记录
        Set<String> processedSql = loadExecutedFiles(db);
        //执行没有处理过的Sql文件
        if (files != null && files.length != 0) {
            boolean flag = false;
            for (String string : files) {
                // Example: if a.sql is recorded and the assets hold a.sql and b.sql, only b.sql
                // runs.
                if (!processedSql.contains(string)) {
                    flag = executeFile(context, string, db);
                    // A file that fails to read is not recorded, so it is tried again on the next
                    // call.
                    if (flag) {
                        recordExecuted(string, db);
                    }
                }
            }
        }
    }


    private static boolean recordExecuted(String fileName, Database db) {
        String sql = "INSERT INTO UPDATE_SQL_FILE(FILE_NAME) VALUES (?)";
        // The bound parameter keeps the file name out of the SQL text.
        db.execSQL(sql, new Object[]{fileName});
        return true;
    }

    private static Set<String> loadExecutedFiles(Database db) {
        String sql = "select FILE_NAME from UPDATE_SQL_FILE";
        Cursor cursor = db.rawQuery(sql, null);
        Set<String> result = new HashSet<String>();
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    private static boolean executeFile(Context context, String fileName, Database db) {
        boolean success = true;
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = context.getResources().getAssets().open("sql/" + fileName);
            br = new BufferedReader(new InputStreamReader(in));
            String sql = null;
            // Each line runs as its own statement, so a script needs one complete statement per
            // line. Only IOException is caught here, so a failing statement throws out of
            // runUpdates after the earlier lines have run.
            while ((sql = br.readLine()) != null) {
                db.execSQL(sql);
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    private static String[] listAssets(Context context, String path) {
        AssetManager am = null;
        am = context.getAssets();
        String[] assets = null;
        try {
            // Lists the file names directly under the asset folder.
            assets = am.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assets;
    }
}
