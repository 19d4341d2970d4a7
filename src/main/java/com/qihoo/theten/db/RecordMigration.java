/*
 * Owns the record table, which has a single integer primary-key column of news ids. create builds
 * the table. migrate drops and rebuilds it empty when upgrading from version 1 or when moving to a
 * lower version, and leaves it untouched on any other upgrade.
 */
package com.qihoo.theten.db;

import android.database.sqlite.SQLiteDatabase;

public final class RecordMigration implements DbMigration {

    public static final String tableName = "record";
    public static final String columnNewsId = "newsId";

    @Override
    public final void create(SQLiteDatabase db) {
        db.execSQL(String.format("create table %s (%s integer primary key)", tableName, columnNewsId));
    }

    @Override
    public final void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从版本 1 升级或降级时重建表
        if (newVersion >= oldVersion) {
            switch (oldVersion) {
                case 1:
                    break;
                default:
                    return;
            }
        }
        db.execSQL("drop table if exists " + tableName);
        create(db);
    }

}
