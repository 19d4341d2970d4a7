/*
 * Keeps content keyed by URL in its own SQLite database, in one table with url, content and
 * save-time columns. getInstance lazily creates a singleton that owns the open helper. The helper
 * builds the table schema from the column map filled in the constructor, and that map is read only
 * when the database is first opened. Each operation opens the database, does its work, then closes
 * both the database and the helper.
 */
package com.qihoo.theten.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class NewsCache {

    private NewsDbHelper helper;

    /**
     * Maps column name to SQL type. onCreate builds the create statement from it, so column order
     * follows HashMap iteration, not insertion order.
     */
    HashMap<String, String> columns = new HashMap<String, String>();

    private static final String dbName = "ttcache";
    private static final int dbVersion = 2;

    private static NewsCache instance;

    /**
     * Not synchronized. After the first call, the context argument is ignored and the first
     * instance is returned.
     */
    public static NewsCache getInstance(Context context) {
        if (instance == null) {
            instance = new NewsCache(context);
        }
        return instance;
    }

    /**
     * The helper is created before the map is filled; this works because onCreate runs only on the
     * first database open, not here.
     */
    public NewsCache(Context context) {
        helper = new NewsDbHelper(context);
        columns.put(columnUrl, urlColumnType);
        columns.put(columnContent, contentColumnType);
        columns.put(columnSaveTime, saveTimeColumnType);
    }

    /**
     * Returns the content of the row whose url matches, or an empty string when moveToFirst finds
     * no row. String.valueOf turns a null url into the text null before binding.
     */
    private String queryContent(String url) {
        String query = "select  * from " + tableName + " where url = ? ";
        SQLiteDatabase db = helper.getReadableDatabase();

        SQLiteDatabase sqlDataBse = helper.getReadableDatabase();
        Cursor cs = sqlDataBse.rawQuery(query, new String[]{String.valueOf(url)});
        if (cs.moveToFirst()) {
            String content = cs.getString(cs.getColumnIndex("content"));
            cs.close();
            db.close();
            helper.close();
            return content;
        }
        cs.close();
        db.close();
        helper.close();
        return "";
    }

    /**
     * replace into removes any row with the same url primary key and inserts the new one. A save
     * therefore overwrites earlier content and resets savetime to SQLite's current UTC time.
     */
    private void saveContent(String url, String content) {
        String sql = "replace into " + tableName + "(url,content,savetime) "
                + " values (?,?,datetime('now'))";
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(url), String.valueOf(content)});
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        sqLiteDatabase.close();
        helper.close();
    }

    /**
     * Deletes every row but keeps the table, using the same transaction pattern as saveContent.
     */
    public final void clearAll() {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("delete from " + tableName);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        sqLiteDatabase.close();
        helper.close();
    }

    private void reset() {
        clearAll();
    }


    private final class NewsDbHelper extends SQLiteOpenHelper {

        public NewsDbHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Assembles the create statement from the columns map, appending one name-and-type
            // fragment followed by a comma for each entry.
            StringBuffer formatSql = new StringBuffer();
            formatSql.append("create table " + tableName + "(");
            for (Map.Entry<String, String> entry : columns.entrySet()) {
                formatSql.append(" " + entry.getKey() + " " + entry.getValue() + ",");
            }
            String endSql = formatSql.subSequence(0, formatSql.lastIndexOf(",") - 1).toString();
            db.execSQL(endSql + ");");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and rebuilds it, so cached content is discarded
            // rather than carried over.
            db.execSQL(dropTableSql);
            onCreate(db);
        }
    }

    /**
     * These static finals are compile-time constants, so declaring them after the inner class does
     * not affect their use above.
     */
    private static final String tableName = "newscache";
    private static final String dropTableSql = "drop table if exists " + tableName;
    private static final String columnUrl = "url";
    private static final String columnContent = "content";
    private static final String columnSaveTime = "savetime";
    /**
     * Making url the primary key is what lets saveContent's replace into overwrite by url.
     */
    private static final String urlColumnType = "VARCHAR PRIMARY KEY ";
    private static final String contentColumnType = "TEXT";
    private static final String saveTimeColumnType = "DATETIME";
}
