/*
 * Implements the alert DAO directly on RoomDatabase with hand-written SQL. Writes go through
 * statements compiled once (an EntityInsertionAdapter and two SharedSQLiteStatement objects), and
 * each write runs in its own transaction. Reads acquire a pooled RoomSQLiteQuery and map every
 * cursor row field by field into a ChatMessage. They close the cursor and release the query in
 * finally. The unviewed count is returned as LiveData backed by CountLiveData, which reruns its
 * query whenever the alerts table is invalidated.
 */
package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;

import com.framework.core.db.room.TypeConverters;
import com.framework.core.db.room.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public final class AlertDaoImpl
  implements AlertDao
{
  /**
   * Compiled once and reused; its bind method maps one ChatMessage onto the fourteen placeholders
   * in column-list order.
   */
  private final EntityInsertionAdapter insertStatement;
  private final SharedSQLiteStatement deleteStatement;
  private final SharedSQLiteStatement updateStatement;
  /**
   * Package-visible so CountLiveData can run its query and reach the invalidation tracker.
   */
  final RoomDatabase database;

  public AlertDaoImpl(RoomDatabase database)
  {
    this.database = database;
    insertStatement = new EntityInsertionAdapter(database)
    {
      @Override
      public final String createQuery()
      {
        // nullif(?, 0) turns an id of 0 into NULL, so a message with id 0 inserts NULL for id,
        // while any other id, e.g. 42, is inserted as given. With OR ABORT, a constraint conflict
        // aborts the statement and the exception leaves insert.
        return "INSERT OR ABORT INTO `alerts`(`id`,`type`,`sip_id`,`smi`,`transaction_id`,`sender`,`need_vanish`,`is_viewed`,`subject`,`message`,`dial_number`,`call_duration`,`call_option_type`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void bind(SupportSQLiteStatement statement, Object entity)
      {
        // Room passes the entity untyped; anything other than a ChatMessage throws
        // ClassCastException here.
        ChatMessage message = (ChatMessage) entity;
        // The field-to-column pairing by position is id to id, type to type, chatId to sip_id,
        // dateCreated to smi, messageTimestamp to transaction_id, userId to sender, isViewed to
        // need_vanish, isSent to is_viewed, sipMessageId to subject, sender to message, xml to
        // dial_number, mediaUrl to call_duration, text to call_option_type and sentDate to
        // timestamp. All three readers use this same pairing, so a change here must be repeated
        // there.
        statement.bindLong(1, message.id);
        statement.bindLong(2, message.type);
        // Nullable strings are bound as SQL NULL instead of handing null to bindString.
        if (message.chatId == null)
          statement.bindNull(3);
        else
          statement.bindString(3, message.chatId);
        statement.bindLong(4, message.dateCreated);
        statement.bindLong(5, message.messageTimestamp);
        if (message.userId == null)
          statement.bindNull(6);
        else
          statement.bindString(6, message.userId);
        // Booleans are stored as 1 or 0, which TypeConverters.toBoolean reads back.
        statement.bindLong(7, message.isViewed ? 1L : 0L);
        statement.bindLong(8, message.isSent ? 1L : 0L);
        if (message.sipMessageId == null)
          statement.bindNull(9);
        else
          statement.bindString(9, message.sipMessageId);
        if (message.sender == null)
          statement.bindNull(10);
        else
          statement.bindString(10, message.sender);
        if (message.xml == null)
          statement.bindNull(11);
        else
          statement.bindString(11, message.xml);
        if (message.mediaUrl == null)
          statement.bindNull(12);
        else
          statement.bindString(12, message.mediaUrl);
        if (message.text == null)
          statement.bindNull(13);
        else
          statement.bindString(13, message.text);
        // sentDate is stored as epoch milliseconds and must not be null, or getTime throws
        // NullPointerException while binding.
        statement.bindLong(14, message.sentDate.getTime());
      }
    };
    deleteStatement = new SharedSQLiteStatement(database)
    {
      @Override
      public final String createQuery()
      {
        return "delete from alerts where id = ?";
      }
    };
    updateStatement = new SharedSQLiteStatement(database)
    {
      @Override
      public final String createQuery()
      {
        // The is_viewed <> ? guard leaves rows that already hold the target value untouched, so
        // the returned count tells whether anything changed.
        return "update alerts set is_viewed = ? where id = ? and is_viewed <> ?";
      }
    };
  }

  @Override
  public final long insert(ChatMessage message)
  {
    this.database.beginTransaction();
    try
    {
      // insertAndReturnId runs the insert and returns the new row id. An exception skips
      // setTransactionSuccessful, so endTransaction rolls the insert back.
      long rowId = this.insertStatement.insertAndReturnId(message);
      this.database.setTransactionSuccessful();
      return rowId;
    }
    finally
    {
      this.database.endTransaction();
    }
  }

  @Override
  public final int deleteById(long id)
  {
    // Acquiring the shared statement reuses its compiled form. It is released in finally after the
    // transaction ends, so it can be handed out again.
    SupportSQLiteStatement statement = this.deleteStatement.acquire();
    this.database.beginTransaction();
    try
    {
      statement.bindLong(1, id);
      // Gives 1 for a matching id and 0 when no row has it.
      int deleted = statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return deleted;
    }
    finally
    {
      this.database.endTransaction();
      this.deleteStatement.release(statement);
    }
  }

  @Override
  public final int markViewed(long id)
  {
    SupportSQLiteStatement statement = this.updateStatement.acquire();
    this.database.beginTransaction();
    try
    {
      // Binds the new value 1, the id and the guard value 1. For id 7 with is_viewed 0 the update
      // returns 1; a second call returns 0 because the guard no longer matches.
      statement.bindLong(1, 1L);
      statement.bindLong(2, id);
      statement.bindLong(3, 1L);
      int updated = statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return updated;
    }
    finally
    {
      this.database.endTransaction();
      this.updateStatement.release(statement);
    }
  }

  @Override
  public final List<ChatMessage> findAll()
  {
    // The query takes no arguments, and the highest ids come first.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from alerts order by id desc", 0);
    Cursor cursor = this.database.query(query);
    try
    {
      // Column indexes are looked up once by name. A column missing from the table makes
      // getColumnIndexOrThrow throw before any row is read.
      int idColumn = cursor.getColumnIndexOrThrow("id");
      int typeColumn = cursor.getColumnIndexOrThrow("type");
      int sipIdColumn = cursor.getColumnIndexOrThrow("sip_id");
      int smiColumn = cursor.getColumnIndexOrThrow("smi");
      int transactionIdColumn = cursor.getColumnIndexOrThrow("transaction_id");
      int senderColumn = cursor.getColumnIndexOrThrow("sender");
      int needVanishColumn = cursor.getColumnIndexOrThrow("need_vanish");
      int isViewedColumn = cursor.getColumnIndexOrThrow("is_viewed");
      int subjectColumn = cursor.getColumnIndexOrThrow("subject");
      int messageColumn = cursor.getColumnIndexOrThrow("message");
      int dialNumberColumn = cursor.getColumnIndexOrThrow("dial_number");
      int callDurationColumn = cursor.getColumnIndexOrThrow("call_duration");
      int callOptionTypeColumn = cursor.getColumnIndexOrThrow("call_option_type");
      int timestampColumn = cursor.getColumnIndexOrThrow("timestamp");
      // Sized to the row count so the list does not grow while filling.
      ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>(cursor.getCount());
      while (cursor.moveToNext())
      {
        ChatMessage message = new ChatMessage();
        message.id = cursor.getLong(idColumn);
        message.type = cursor.getInt(typeColumn);
        message.chatId = cursor.getString(sipIdColumn);
        message.dateCreated = cursor.getLong(smiColumn);
        message.messageTimestamp = cursor.getLong(transactionIdColumn);
        message.userId = cursor.getString(senderColumn);
        // need_vanish feeds isViewed and is_viewed feeds isSent, mirroring insert positions 7 and
        // 8; only a stored 1 reads as true.
        message.isViewed = TypeConverters.toBoolean(cursor.getInt(needVanishColumn));
        message.isSent = TypeConverters.toBoolean(cursor.getInt(isViewedColumn));
        message.sipMessageId = cursor.getString(subjectColumn);
        message.sender = cursor.getString(messageColumn);
        message.xml = cursor.getString(dialNumberColumn);
        message.mediaUrl = cursor.getString(callDurationColumn);
        message.text = cursor.getString(callOptionTypeColumn);
        // The stored milliseconds become a Date again.
        message.sentDate = TypeConverters.toDate(cursor.getLong(timestampColumn));
        messages.add(message);
      }
      // An empty table yields an empty list, never null.
      return messages;
    }
    finally
    {
      // The cursor is closed and the pooled query released even when mapping throws.
      cursor.close();
      query.release();
    }
  }

  @Override
  public final ChatMessage findById(long id)
  {
    // One placeholder holds the id. The query comes from Room's shared pool and is given back in
    // finally.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from alerts where id = ?", 1);
    query.bindLong(1, id);
    Cursor cursor = this.database.query(query);
    try
    {
      int idColumn = cursor.getColumnIndexOrThrow("id");
      int typeColumn = cursor.getColumnIndexOrThrow("type");
      int sipIdColumn = cursor.getColumnIndexOrThrow("sip_id");
      int smiColumn = cursor.getColumnIndexOrThrow("smi");
      int transactionIdColumn = cursor.getColumnIndexOrThrow("transaction_id");
      int senderColumn = cursor.getColumnIndexOrThrow("sender");
      int needVanishColumn = cursor.getColumnIndexOrThrow("need_vanish");
      int isViewedColumn = cursor.getColumnIndexOrThrow("is_viewed");
      int subjectColumn = cursor.getColumnIndexOrThrow("subject");
      int messageColumn = cursor.getColumnIndexOrThrow("message");
      int dialNumberColumn = cursor.getColumnIndexOrThrow("dial_number");
      int callDurationColumn = cursor.getColumnIndexOrThrow("call_duration");
      int callOptionTypeColumn = cursor.getColumnIndexOrThrow("call_option_type");
      int timestampColumn = cursor.getColumnIndexOrThrow("timestamp");
      // Only the first row is mapped; any further rows with the same id are ignored.
      if (cursor.moveToFirst())
      {
        ChatMessage message = new ChatMessage();
        message.id = cursor.getLong(idColumn);
        message.type = cursor.getInt(typeColumn);
        message.chatId = cursor.getString(sipIdColumn);
        message.dateCreated = cursor.getLong(smiColumn);
        message.messageTimestamp = cursor.getLong(transactionIdColumn);
        message.userId = cursor.getString(senderColumn);
        message.isViewed = TypeConverters.toBoolean(cursor.getInt(needVanishColumn));
        message.isSent = TypeConverters.toBoolean(cursor.getInt(isViewedColumn));
        message.sipMessageId = cursor.getString(subjectColumn);
        message.sender = cursor.getString(messageColumn);
        message.xml = cursor.getString(dialNumberColumn);
        message.mediaUrl = cursor.getString(callDurationColumn);
        message.text = cursor.getString(callOptionTypeColumn);
        message.sentDate = TypeConverters.toDate(cursor.getLong(timestampColumn));
        return message;
      }
      // With no matching row the result is null, so callers must check for it.
      return null;
    }
    finally
    {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final List<ChatMessage> findBySipIdSince(String sipId, long since)
  {
    // sip_id = NULL is never true in SQL, so a null sipId returns an empty list. timestamp > since
    // is strict, so since 1000 skips a row stamped exactly 1000.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from alerts where sip_id = ? and timestamp > ?", 2);
    // a null sip id is bound as SQL NULL
    if (sipId == null)
      query.bindNull(1);
    else
      query.bindString(1, sipId);
    query.bindLong(2, since);
    Cursor cursor = this.database.query(query);
    try
    {
      int idColumn = cursor.getColumnIndexOrThrow("id");
      int typeColumn = cursor.getColumnIndexOrThrow("type");
      int sipIdColumn = cursor.getColumnIndexOrThrow("sip_id");
      int smiColumn = cursor.getColumnIndexOrThrow("smi");
      int transactionIdColumn = cursor.getColumnIndexOrThrow("transaction_id");
      int senderColumn = cursor.getColumnIndexOrThrow("sender");
      int needVanishColumn = cursor.getColumnIndexOrThrow("need_vanish");
      int isViewedColumn = cursor.getColumnIndexOrThrow("is_viewed");
      int subjectColumn = cursor.getColumnIndexOrThrow("subject");
      int messageColumn = cursor.getColumnIndexOrThrow("message");
      int dialNumberColumn = cursor.getColumnIndexOrThrow("dial_number");
      int callDurationColumn = cursor.getColumnIndexOrThrow("call_duration");
      int callOptionTypeColumn = cursor.getColumnIndexOrThrow("call_option_type");
      int timestampColumn = cursor.getColumnIndexOrThrow("timestamp");
      ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>(cursor.getCount());
      while (cursor.moveToNext())
      {
        ChatMessage message = new ChatMessage();
        message.id = cursor.getLong(idColumn);
        message.type = cursor.getInt(typeColumn);
        message.chatId = cursor.getString(sipIdColumn);
        message.dateCreated = cursor.getLong(smiColumn);
        message.messageTimestamp = cursor.getLong(transactionIdColumn);
        message.userId = cursor.getString(senderColumn);
        message.isViewed = TypeConverters.toBoolean(cursor.getInt(needVanishColumn));
        message.isSent = TypeConverters.toBoolean(cursor.getInt(isViewedColumn));
        message.sipMessageId = cursor.getString(subjectColumn);
        message.sender = cursor.getString(messageColumn);
        message.xml = cursor.getString(dialNumberColumn);
        message.mediaUrl = cursor.getString(callDurationColumn);
        message.text = cursor.getString(callOptionTypeColumn);
        message.sentDate = TypeConverters.toDate(cursor.getLong(timestampColumn));
        messages.add(message);
      }
      // Empty when nothing matches.
      return messages;
    }
    finally
    {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final LiveData<Integer> countUnviewedByType(int type)
  {
    // The query is not released here; it passes to CountLiveData, which reruns it on every
    // recompute.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) from alerts where is_viewed = ? and type = ?", 2);
    // The is_viewed filter is fixed at 0; only the type comes from the caller.
    query.bindLong(1, 0L);
    query.bindLong(2, type);
    // getLiveData hands back the observable side, and compute runs on Room's query executor rather
    // than the caller's thread.
    return new CountLiveData(this, database.getQueryExecutor(), query).getLiveData();
  }
}
