package com.qihoo.theten.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * create runs on a fresh database, and migrate runs on every version change.
 */
public interface DbMigration {

    /**
     * 创建 table 及其他相关内容
     */
    void create(SQLiteDatabase db);

    /**
     * 数据迁移
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    void migrate(SQLiteDatabase db, int oldVersion, int newVersion);
}
