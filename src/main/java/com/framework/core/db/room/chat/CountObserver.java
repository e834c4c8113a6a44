/*
 * Links Room's invalidation tracker to one CountLiveData. It watches the given table plus any
 * others listed, and its only action is marking the owner stale.
 */
package com.framework.core.db.room.chat;

import java.util.Set;

final class CountObserver extends androidx.room.InvalidationTracker.Observer
{
  final CountLiveData owner;

  CountObserver(CountLiveData owner, String table, String... otherTables)
  {
    super(table, otherTables);
    this.owner = owner;
  }

  @Override
  public final void onInvalidated(Set<String> tables)
  {
    // Ignores which tables changed; any notification calls owner.invalidate().
    owner.invalidate();
  }
}
