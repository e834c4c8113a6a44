package com.framework.core.db.room.chat;

import java.util.Set;

/**
 * Forwards changes on the chats table to its UnviewedCountLiveData.
 */
final class UnviewedCountObserver extends androidx.room.InvalidationTracker.Observer {
    final UnviewedCountLiveData owner;

    UnviewedCountObserver(final UnviewedCountLiveData owner, final String table, final String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    /**
     * The set of table names is ignored. Any reported change calls owner.invalidate().
     */
    @Override
    public final void onInvalidated(final Set<String> tables) {
        owner.invalidate();
    }
}
