/*
 * Base for in-memory caches backed by the app database, whose loading and saving run on one shared
 * background thread. Constructing an item queues a read, and each flush queues a write.
 * CacheHandler delivers both to the subclass's onRead or onWrite, using databases opened once when
 * this class loads. Messages on that thread run one at a time in the order sent, so an item's
 * first read comes before any write from a later flush.
 */
package com.qihoo.theten.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * 数据库的缓存项, 读写在后台线程中进行, 通过 softreference 持有自身
 */
public abstract class DbCacheItem {
    private SoftReference<DbCacheItem> selfRef = null;
    static final int MSG_READ = 0;
    static final int MSG_WRITE = 1;
    private static Handler handler;
    static SQLiteDatabase readDb;
    static SQLiteDatabase writeDb;
    private static HandlerThread handlerThread;

    public DbCacheItem() {
        // Messages carry this soft reference rather than the item itself, so a queued message
        // holds the item only softly.
        selfRef = new SoftReference<DbCacheItem>(this);
        Message msg = handler.obtainMessage();
        msg.what = MSG_READ;
        msg.obj = selfRef;
        handler.sendMessage(msg);
    }


    static {
        handlerThread = new HandlerThread(DbCacheItem.class.getName());
        handlerThread.start();
        handler = new CacheHandler(handlerThread.getLooper());
        readDb = AppDatabase.getInstance().getReadableDatabase();
        writeDb = AppDatabase.getInstance().getWritableDatabase();
    }

	/**
	 * 刷新
	 */
    public final void flush() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_WRITE;
        msg.obj = selfRef;
        handler.sendMessage(msg);
    }

	/**
	 * 读取数据
	 * @param db
	 */
	protected abstract void onRead(SQLiteDatabase db);

	/**
	 * 写入数据
	 * @param db
	 */
	protected abstract void onWrite(SQLiteDatabase db);

}
