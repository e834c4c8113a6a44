package com.framework.core.db.room.chat;

import android.database.Cursor;

import java.util.concurrent.Executor;

/**
 * Produces the value behind ChatDao.observeCount by rerunning one fixed query. The executor goes
 * to the superclass unchanged.
 */
final class UnviewedCountLiveData extends
        androidx.lifecycle.c {
    final androidx.j.h query;
    private androidx.j.c.b_2 observer;
    final ChatDao chatDao;

    UnviewedCountLiveData(final ChatDao chatDao, final Executor executor, final androidx.j.h query) {
        super(executor);
        this.chatDao = chatDao;
        this.query = query;
    }

    @Override
    public final Object b() {
        // Created and passed to chatDao.database.d_4.a on the first b() call only, so later runs
        // do not register it again.
        if (observer == null) {
            observer = new UnviewedCountObserver(this, "chats");
            chatDao.database.d_4.a(observer);
        }
        Cursor cursor = chatDao.database.a(query);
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
        query.a();
    }
}
