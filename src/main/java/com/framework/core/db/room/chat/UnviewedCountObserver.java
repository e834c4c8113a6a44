package com.framework.core.db.room.chat;

import java.util.Set;

/**
 * Forwards changes on the chats table to its UnviewedCountLiveData.
 */
final class UnviewedCountObserver extends androidx.j.c.b_2 {
    final UnviewedCountLiveData owner;

    UnviewedCountObserver(final UnviewedCountLiveData owner, final String table, final String... tables) {
        super(table, tables);
        this.owner = owner;
    }

    /**
     * The set of table names is ignored. Any reported change calls owner.a().
     */
    @Override
    public final void a(final Set<String> tables) {
        owner.a();
    }
}
