package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.j.b_2;
import androidx.j.e;
import androidx.j.h;
import androidx.j.i;
import androidx.k.a.f;
import androidx.lifecycle.LiveData;

import com.framework.core.db.room.TypeConverters;
import com.framework.core.db.room.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the alerts table. The insert binding and the three readers share one field-to-column
 * pairing, so they have to change together.
 */
public final class AlertDaoImpl
  implements AlertDao
{
  private final b_2 insertStatement;
  private final i deleteStatement;
  private final i updateStatement;
  final e database;

  public AlertDaoImpl(e database)
  {
    this.database = database;
    insertStatement = new b_2(database)
    {
      @Override
      public final String a()
      {
        // An id of 0 is sent as NULL rather than stored as 0. OR ABORT makes a constraint conflict
        // fail this insert instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `alerts`(`id`,`type`,`sip_id`,`smi`,`transaction_id`,`sender`,`need_vanish`,`is_viewed`,`subject`,`message`,`dial_number`,`call_duration`,`call_option_type`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public final void a(f statement, Object entity)
      {
        ChatMessage message = (ChatMessage) entity;
        // Placeholders are bound by position: index n fills the n-th column listed in the SQL,
        // whatever the field is called.
        statement.a(1, message.id);
        statement.a(2, message.type);
        if (message.chatId == null)
          statement.a(3);
        else
          statement.a(3, message.chatId);
        statement.a(4, message.dateCreated);
        statement.a(5, message.messageTimestamp);
        if (message.userId == null)
          statement.a(6);
        else
          statement.a(6, message.userId);
        // Booleans are stored as 1 or 0 and read back with TypeConverters.toBoolean.
        statement.a(7, message.isViewed ? 1L : 0L);
        statement.a(8, message.isSent ? 1L : 0L);
        if (message.sipMessageId == null)
          statement.a(9);
        else
          statement.a(9, message.sipMessageId);
        if (message.sender == null)
          statement.a(10);
        else
          statement.a(10, message.sender);
        if (message.xml == null)
          statement.a(11);
        else
          statement.a(11, message.xml);
        if (message.mediaUrl == null)
          statement.a(12);
        else
          statement.a(12, message.mediaUrl);
        if (message.text == null)
          statement.a(13);
        else
          statement.a(13, message.text);
        // sentDate must not be null; unlike the string fields it has no NULL branch.
        statement.a(14, message.sentDate.getTime());
      }
    };
    deleteStatement = new i(database)
    {
      @Override
      public final String a()
      {
        return "delete from alerts where id = ?";
      }
    };
    updateStatement = new i(database)
    {
      @Override
      public final String a()
      {
        return "update alerts set is_viewed = ? where id = ? and is_viewed <> ?";
      }
    };
  }

  @Override
  public final long insert(ChatMessage message)
  {
    // f() is reached only after the insert returns, while e() runs in finally on every path,
    // including when b throws.
    this.database.d();
    try
    {
      long rowId = this.insertStatement.b(message);
      this.database.f();
      return rowId;
    }
    finally
    {
      this.database.e();
    }
  }

  @Override
  public final int deleteById(long id)
  {
    // The statement is taken before d() and handed back through a(statement) in finally, after
    // e().
    f statement = this.deleteStatement.b();
    this.database.d();
    try
    {
      statement.a(1, id);
      // Returns 0 when no row has this id.
      int deleted = statement.a();
      this.database.f();
      return deleted;
    }
    finally
    {
      this.database.e();
      this.deleteStatement.a(statement);
    }
  }

  @Override
  public final int markViewed(long id)
  {
    f statement = this.updateStatement.b();
    this.database.d();
    try
    {
      // The third argument keeps rows already at 1 from matching, so a repeat call for the same id
      // returns 0. For example, markViewed(5) returns 1 and then 0.
      statement.a(1, 1L);
      statement.a(2, id);
      statement.a(3, 1L);
      int updated = statement.a();
      this.database.f();
      return updated;
    }
    finally
    {
      this.database.e();
      this.updateStatement.a(statement);
    }
  }

  @Override
  public final List<ChatMessage> findAll()
  {
    // Highest id first; an empty table gives an empty list.
    h query = h.a("select * from alerts order by id desc", 0);
    Cursor cursor = this.database.a(query);
    try
    {
      // Indexes are looked up by name, so a column missing from the table throws
      // IllegalArgumentException before any row is read.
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
      return messages;
    }
    finally
    {
      // The cursor is closed before query.a() on every path, including a throw while reading rows.
      cursor.close();
      query.a();
    }
  }

  @Override
  public final ChatMessage findById(long id)
  {
    h query = h.a("select * from alerts where id = ?", 1);
    query.a(1, id);
    Cursor cursor = this.database.a(query);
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
      // Only the first row is used; with no match the method returns null.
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
      return null;
    }
    finally
    {
      cursor.close();
      query.a();
    }
  }

  @Override
  public final List<ChatMessage> findBySipIdSince(String sipId, long since)
  {
    // Because sip_id = NULL is never true in SQL, a null sipId returns an empty list.
    h query = h.a("select * from alerts where sip_id = ? and timestamp > ?", 2);
    // a null sip id is bound as SQL NULL
    if (sipId == null)
      query.e[1] = 1;
    else
      query.a(1, sipId);
    // Strictly greater: a message whose timestamp equals since is left out.
    query.a(2, since);
    Cursor cursor = this.database.a(query);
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
      return messages;
    }
    finally
    {
      cursor.close();
      query.a();
    }
  }

  @Override
  public final LiveData<Integer> countUnviewedByType(int type)
  {
    h query = h.a("select count(*) from alerts where is_viewed = ? and type = ?", 2);
    // Binds is_viewed = 0, so only rows not yet marked are counted.
    query.a(1, 0L);
    query.a(2, type);
    // The query is not released here; CountLiveData keeps it for every recount and releases it in
    // finalize.
    return new CountLiveData(this, database.b, query).b;
  }
}
