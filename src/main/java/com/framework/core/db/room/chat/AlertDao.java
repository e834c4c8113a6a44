/*
 * Declares the reads and writes on the alerts table, all typed in ChatMessage; AlertDaoImpl
 * implements them with hand-written SQL.
 */
package com.framework.core.db.room.chat;

import androidx.lifecycle.LiveData;

import com.framework.core.db.room.models.ChatMessage;

import java.util.List;

public abstract interface AlertDao
{
  /**
   * Matches sip_id exactly and keeps only rows whose timestamp is strictly after since.
   */
  public abstract List<ChatMessage> findBySipIdSince(String sipId, long since);

  public abstract LiveData<Integer> countUnviewedByType(int type);

  /**
   * The name BadgeManager calls; hands on to countUnviewedByType.
   */
  public default LiveData<Integer> observeCountByType(int type)
  {
    return countUnviewedByType(type);
  }

  public abstract long insert(ChatMessage message);

  public abstract ChatMessage findById(long id);

  public abstract List<ChatMessage> findAll();

  public abstract int deleteById(long id);

  /**
   * Returns 1 when the row gets marked, and 0 when the row is missing or its is_viewed is already
   * 1.
   */
  public abstract int markViewed(long id);
}
