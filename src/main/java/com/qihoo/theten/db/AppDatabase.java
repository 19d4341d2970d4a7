/*
 * Opens the app's single SQLite database at version 2 through one helper, built when the class
 * loads. Schema work is handed to a fixed list of migrations. When the database file is first
 * created, each migration creates its tables. On an upgrade, each migration in list order gets the
 * old and new version numbers.
 */
package com.qihoo.theten.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.theten.TheTenApplication;

public final class AppDatabase extends SQLiteOpenHelper {
    private static final String dbName = "default";
    private static final int dbVersion = 2;

	/**
	 * 数据迁移的代码列表
	 */
	private static final DbMigration[] migrations = new DbMigration[] {
			new RecordMigration()
	};

	// Singleton
	private AppDatabase() {
		// The application instance must already exist when this class initializes, because the
		// static instance below is built then.
		super(TheTenApplication.getInstance(), dbName, null, dbVersion);
	}

    private static AppDatabase instance = new AppDatabase();

    public static final AppDatabase getInstance() {
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        for (DbMigration migration : migrations) {
            migration.create(db);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbMigration migration : migrations) {
            migration.migrate(db, oldVersion, newVersion);
        }
    }

}
