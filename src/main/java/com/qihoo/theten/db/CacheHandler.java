/*
 * Runs cache reads and writes on the looper it is given. Each message carries a soft reference to
 * a DbCacheItem. By message code, the handler calls onRead with the shared read database or
 * onWrite with the shared write database. A message is dropped when the reference is missing, when
 * its target has been cleared, or when the code is unknown.
 */
package com.qihoo.theten.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * Handler
 */
final class CacheHandler extends Handler {

    CacheHandler(Looper lp) {
        super(lp);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {
        SoftReference<DbCacheItem> ref = (SoftReference<DbCacheItem>) msg.obj;
        if (ref == null) {
            return;
        }
        DbCacheItem item = ref.get();
        if (item == null) {
            return;
        }
        switch (msg.what) {
            case DbCacheItem.MSG_READ: // 读取
                item.onRead(DbCacheItem.readDb);
                break;
            case DbCacheItem.MSG_WRITE: // 写入
                item.onWrite(DbCacheItem.writeDb);
                break;
            default:
                break;
        }
    }
}
