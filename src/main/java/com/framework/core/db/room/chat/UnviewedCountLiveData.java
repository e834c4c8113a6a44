package com.framework.core.db.room.chat;

import android.database.Cursor;

import java.util.concurrent.Executor;

/**
 * Produces the value behind ChatDao.observeCount by rerunning one fixed query. The executor goes
 * to the superclass unchanged.
 */
final class UnviewedCountLiveData extends
        androidx.lifecycle.ComputableLiveData {
    final androidx.room.RoomSQLiteQuery query;
    private androidx.room.InvalidationTracker.Observer observer;
    final ChatDao chatDao;

    UnviewedCountLiveData(final ChatDao chatDao, final Executor executor, final androidx.room.RoomSQLiteQuery query) {
        super(executor);
        this.chatDao = chatDao;
        this.query = query;
    }

    @Override
    public final Object compute() {
        // Created and passed to chatDao.database.d_4.a on the first b() call only, so later runs
        // do not register it again.
        if (observer == null) {
            observer = new UnviewedCountObserver(this, "chats");
            chatDao.database.getInvalidationTracker().addWeakObserver(observer);
        }
        Cursor cursor = chatDao.database.query(query);
        try {
            // The value is null for an empty cursor or a NULL sum. Otherwise it is a positive
            // total.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * query is reused on every b() run, so it is released only here, when the object is collected.
     */
    @Override
    protected void finalize() {
        query.release();
    }
}
