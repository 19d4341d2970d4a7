/*
 * Tracks which news ids the user has read. It holds them in memory and persists new ones to the
 * record table on the background cache thread. Constructing the singleton queues a load of every
 * stored id. markRead adds an id to the set and to a pending stack, then flushes, and the write
 * handler drains the stack in one transaction.
 */
package com.qihoo.theten.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public final class ReadRecordCache extends DbCacheItem {
	private Set<Long> readIds = new HashSet<Long>();
	/**
	 * Ids marked read but not yet written; onWrite pops from here until it is empty.
	 */
	private Stack<Long> pendingIds = new Stack<Long>();
	private String[] columns = {
			RecordMigration.columnNewsId };

	private static ReadRecordCache instance = new ReadRecordCache();

    private ReadRecordCache() {
        super();
    }

    public static ReadRecordCache getInstance() {
        return instance;
    }

    @Override
    protected final synchronized void onRead(SQLiteDatabase db) {
        Cursor cursor = db.query(RecordMigration.tableName, columns, null,
                null, null, null, RecordMigration.columnNewsId);
        // Replaces the set, so once this returns it holds exactly the ids stored in the table.
        readIds = new HashSet<Long>();
        while (cursor.moveToNext()) {
			readIds.add(cursor.getLong(0));
		}
        cursor.close();
    }

	@Override
    protected final void onWrite(SQLiteDatabase db) {
		// Skips opening a transaction when nothing is pending.
		if (pendingIds.size() <= 0 )return;
		db.beginTransaction();
		try {
			while (pendingIds.size() > 0) {
				Long newsId = pendingIds.pop();
				ContentValues values = new ContentValues();
				values.put(RecordMigration.columnNewsId, newsId);
				// The id is the whole row, so CONFLICT_REPLACE turns writing an id that is already
				// stored into an overwrite with the same value.
				db.insertWithOnConflict(RecordMigration.tableName, null,
						values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

    /**
     * Answers from memory only, so an id reads as unread until the first read has loaded it. The
     * set is shared with the background read, hence the lock here and in markRead.
     */
    public final synchronized boolean isRead(long newsId) {
        return readIds.contains(newsId);
    }

    public final synchronized void markRead(final long newsId) {
        if (!readIds.contains(newsId)) {
            readIds.add(newsId);
            pendingIds.push(newsId);
            flush();
        }
    }
}
