/*
 * Stores and reads two SQLite tables through Room: geo_nodes rows, mapped to GeoPendingMessage,
 * and geo_items rows, mapped to SwnDirectMessageEntity, which both carry a geo_id column. The
 * constructor builds the insert adapters and the shared update and delete statements once against
 * the given RoomDatabase. Each write method binds its values inside its own beginTransaction,
 * setTransactionSuccessful, endTransaction block, so an exception thrown midway commits nothing.
 * Each read acquires a pooled RoomSQLiteQuery, finds column indexes by name, copies every cursor
 * row into a new object field by field, and closes the cursor and releases the query in finally.
 * Dates are written as epoch milliseconds and booleans as 0 or 1, and both are read back through
 * TypeConverters.
 */
package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.framework.core.db.room.TypeConverters;
import com.framework.core.db.room.models.GeoPendingMessage;
import com.framework.core.db.room.models.SwnDirectMessageEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Concrete GeoDao that implements each query method with hand-written binding and cursor mapping.
 * Its only state is the database handle and the statement objects built once in the constructor.
 */
public final class GeoDaoImpl extends GeoDao {
  /**
   * Database that every statement, transaction and query in this class runs against; the
   * constructor receives it and never replaces it.
   */
  private final RoomDatabase __db;

  /**
   * Inserts one geo_nodes row per call; it is created once and reused by insertNode.
   */
  private final EntityInsertionAdapter<GeoPendingMessage> __insertionAdapterOfGeoPendingMessage;

  /**
   * Inserts one geo_items row per call; it is created once and reused by insertItem.
   */
  private final EntityInsertionAdapter<SwnDirectMessageEntity> __insertionAdapterOfSwnDirectMessageEntity;

  /**
   * Reusable compiled delete keyed by geo_id. Callers must acquire it, bind it and release it, as
   * deleteNodeByGeoId does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNodeByGeoId;

  /**
   * Reusable compiled update that sets the state column and refreshes update_time for one geo_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNodeState;

  /**
   * Reusable compiled update that sets the user_state column and refreshes update_time for one
   * geo_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNodeUserState;

  /**
   * Only builds the statement holders and runs no SQL, so no database work happens until a DAO
   * method is called.
   */
  public GeoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoPendingMessage = new EntityInsertionAdapter<GeoPendingMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an unsaved object with the default id lets
        // SQLite choose the key when id is an integer primary key. OR IGNORE skips a row that
        // breaks a uniqueness constraint without throwing, so insertNode can silently store
        // nothing.
        return "INSERT OR IGNORE INTO `geo_nodes`(`id`,`geo_id`,`state`,`user_state`,`action`,`latitude`,`longitude`,`radius`,`expiry_time`,`opt_in_prompt_message`,`alternative_message`,`requires_opt_in`,`requires_location`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoPendingMessage value) {
        // The bind indexes 1 to 14 must follow the column order in the query above; moving one
        // column without the other shifts every later value.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.geoId);
        stmt.bindLong(3, value.state);
        stmt.bindLong(4, value.userState);
        stmt.bindLong(5, value.action);
        stmt.bindDouble(6, value.latitude);
        stmt.bindDouble(7, value.longitude);
        stmt.bindDouble(8, value.radius);
        // expiryTime and updateTime are stored as epoch milliseconds. Either being null throws
        // NullPointerException here, which rolls back the surrounding transaction.
        stmt.bindLong(9, value.expiryTime.getTime());
        // The message columns accept NULL, so a null string is bound as NULL rather than passed to
        // bindString.
        if (value.optInPromptMessage == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.optInPromptMessage);
        }
        if (value.alternativeMessage == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.alternativeMessage);
        }
        // Booleans are stored as integers, so true becomes 1 and false becomes 0; the read methods
        // turn them back through TypeConverters.toBoolean.
        final int requiresOptInValue = value.requiresOptIn ? 1 : 0;
        stmt.bindLong(12, requiresOptInValue);
        final int requiresLocationValue = value.requiresLocation ? 1 : 0;
        stmt.bindLong(13, requiresLocationValue);
        stmt.bindLong(14, value.updateTime.getTime());
      }
    };
    this.__insertionAdapterOfSwnDirectMessageEntity = new EntityInsertionAdapter<SwnDirectMessageEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, and because insertItem never reaches
        // setTransactionSuccessful, its transaction rolls back. As with nodes, an id of 0 is sent
        // as NULL.
        return "INSERT OR ABORT INTO `geo_items`(`id`,`geo_id`,`transaction_id`,`raw_message`,`call_remote_info`,`call_sdp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SwnDirectMessageEntity value) {
        // Positions 1 to 6 follow the column list of the geo_items insert. The three string
        // columns below bind NULL when their field is null.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.geoId);
        stmt.bindLong(3, value.transactionId);
        if (value.rawMessage == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.rawMessage);
        }
        if (value.callRemoteInfo == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.callRemoteInfo);
        }
        if (value.callSdp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.callSdp);
        }
      }
    };
    this.__preparedStmtOfDeleteNodeByGeoId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every geo_nodes row with the bound geo_id, not only the first one, and leaves
        // geo_items rows with that geo_id in place.
        return "delete from geo_nodes where geo_id = ?";
      }
    };
    this.__preparedStmtOfUpdateNodeState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Applies to all geo_nodes rows sharing the geo_id, and update_time is rewritten on every
        // call even when the state does not change.
        return "update geo_nodes set state = ?, update_time = ? where geo_id = ?";
      }
    };
    this.__preparedStmtOfUpdateNodeUserState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the state update but writes user_state, so the two status columns can
        // change independently.
        return "update geo_nodes set user_state = ?, update_time = ? where geo_id = ?";
      }
    };
  }

  /**
   * Wraps a single adapter insert in a transaction; when called inside an outer transaction, the
   * Android database joins it and commits only when the outer one does.
   */
  @Override
  final void insertNode(GeoPendingMessage node) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeoPendingMessage.insert(node);
      // Reached only if insert did not throw; without this call, endTransaction rolls the insert
      // back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is never left open on this thread.
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insertNode, but a conflict throws here because the item insert
   * uses OR ABORT.
   */
  @Override
  final void insertItem(SwnDirectMessageEntity item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSwnDirectMessageEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the superclass implementation inside one transaction, so any inserts it makes either all
   * commit or, if it throws, all roll back together.
   */
  @Override
  public void saveNodeWithItems(GeoPendingMessage node, SwnDirectMessageEntity item) {
    __db.beginTransaction();
    try {
      // Inner transactions opened by nested calls join this one; a failure in any of them causes
      // the whole block to roll back at endTransaction.
      super.saveNodeWithItems(node, item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by geo_id inside a transaction. Zero matching rows is not an error, and the call
   * simply changes nothing.
   */
  @Override
  public void deleteNodeByGeoId(long geo_id) {
    // Acquire hands out the shared compiled statement; it must be released in finally so later
    // callers can reuse it.
    final SupportSQLiteStatement stmt = __preparedStmtOfDeleteNodeByGeoId.acquire();
    __db.beginTransaction();
    try {
      // Binding happens inside try, so any failure still reaches endTransaction and release.
      stmt.bindLong(1, geo_id);
      stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not handed to another caller while
      // this transaction is still open.
      __preparedStmtOfDeleteNodeByGeoId.release(stmt);
    }
  }

  /**
   * Sets state and update_time for every node with the given geo_id.
   */
  @Override
  public void updateNodeState(long geo_id, int state, Date update_time) {
    final SupportSQLiteStatement stmt = __preparedStmtOfUpdateNodeState.acquire();
    __db.beginTransaction();
    try {
      stmt.bindLong(1, state);
      // A null update_time throws here after state is already bound; since the transaction is not
      // marked successful, nothing is written, and the statement is still released.
      stmt.bindLong(2, update_time.getTime());
      stmt.bindLong(3, geo_id);
      stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction first, then returns the statement, in the same order as
      // deleteNodeByGeoId.
      __db.endTransaction();
      __preparedStmtOfUpdateNodeState.release(stmt);
    }
  }

  /**
   * Same as updateNodeState but targets user_state. For example, geo_id 7, user_state 2 and a date
   * of 1000 ms sets user_state to 2 and update_time to 1000 on every row whose geo_id is 7.
   */
  @Override
  public void updateNodeUserState(long geo_id, int user_state, Date update_time) {
    final SupportSQLiteStatement stmt = __preparedStmtOfUpdateNodeUserState.acquire();
    __db.beginTransaction();
    try {
      stmt.bindLong(1, user_state);
      stmt.bindLong(2, update_time.getTime());
      stmt.bindLong(3, geo_id);
      stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNodeUserState.release(stmt);
    }
  }

  /**
   * Returns the node with the lowest id for the geo_id, or null when none exists, since more than
   * one row may share a geo_id.
   */
  @Override
  public GeoPendingMessage findNodeByGeoId(long geo_id) {
    final String _sql = "select * from geo_nodes where geo_id = ? order by id asc limit 1";
    // Takes a pooled query sized for one argument; the count must match the number of placeholders
    // in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, geo_id);
    // Reads run outside an explicit transaction, so each one sees whatever was committed when the
    // query executes.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name, so select * keeps working if the column order changes; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUserState = _cursor.getColumnIndexOrThrow("user_state");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfExpiryTime = _cursor.getColumnIndexOrThrow("expiry_time");
      final int _cursorIndexOfOptInPromptMessage = _cursor.getColumnIndexOrThrow("opt_in_prompt_message");
      final int _cursorIndexOfAlternativeMessage = _cursor.getColumnIndexOrThrow("alternative_message");
      final int _cursorIndexOfRequiresOptIn = _cursor.getColumnIndexOrThrow("requires_opt_in");
      final int _cursorIndexOfRequiresLocation = _cursor.getColumnIndexOrThrow("requires_location");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final GeoPendingMessage _result;
      // With limit 1, at most one row exists; moveToFirst returns false on an empty result.
      if (_cursor.moveToFirst()) {
        _result = new GeoPendingMessage();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _result.state = _cursor.getInt(_cursorIndexOfState);
        _result.userState = _cursor.getInt(_cursorIndexOfUserState);
        _result.action = _cursor.getInt(_cursorIndexOfAction);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // The radius column is read as a float, while latitude and longitude are read as doubles.
        _result.radius = _cursor.getFloat(_cursorIndexOfRadius);
        // The stored millisecond value is turned back into a Date by TypeConverters.toDate.
        _result.expiryTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfExpiryTime));
        _result.optInPromptMessage = _cursor.getString(_cursorIndexOfOptInPromptMessage);
        _result.alternativeMessage = _cursor.getString(_cursorIndexOfAlternativeMessage);
        _result.requiresOptIn = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresOptIn));
        _result.requiresLocation = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresLocation));
        _result.updateTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfUpdateTime));
      } else {
        // No matching geo_id gives null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, and both happen even if the
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every geo_items row for the geo_id in ascending id order, or an empty list and never
   * null when there are none.
   */
  @Override
  public List<SwnDirectMessageEntity> getItemsByGeoId(long geo_id) {
    final String _sql = "select * from geo_items where geo_id = ? order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, geo_id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfTransactionId = _cursor.getColumnIndexOrThrow("transaction_id");
      final int _cursorIndexOfRawMessage = _cursor.getColumnIndexOrThrow("raw_message");
      final int _cursorIndexOfCallRemoteInfo = _cursor.getColumnIndexOrThrow("call_remote_info");
      final int _cursorIndexOfCallSdp = _cursor.getColumnIndexOrThrow("call_sdp");
      // The list is pre-sized to the row count, so adding the rows never resizes it.
      final List<SwnDirectMessageEntity> _result = new ArrayList<SwnDirectMessageEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row exactly once and does
      // nothing for an empty cursor.
      while (_cursor.moveToNext()) {
        final SwnDirectMessageEntity _item;
        _item = new SwnDirectMessageEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _item.transactionId = _cursor.getLong(_cursorIndexOfTransactionId);
        _item.rawMessage = _cursor.getString(_cursorIndexOfRawMessage);
        _item.callRemoteInfo = _cursor.getString(_cursorIndexOfCallRemoteInfo);
        _item.callSdp = _cursor.getString(_cursorIndexOfCallSdp);
        _result.add(_item);
      }
      // Every object here is new, so changing one does not touch the database until it is written
      // back.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters geo_items by transaction_id instead of geo_id and orders the rows by id.
   */
  @Override
  public List<SwnDirectMessageEntity> getPendingItems(long transaction_id) {
    // Every row with the transaction_id matches, across any geo_id. For example, transaction_id 42
    // returns rows from geo_id 1 and geo_id 2 together if both carry 42.
    final String _sql = "select * from geo_items where transaction_id = ? order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, transaction_id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfTransactionId = _cursor.getColumnIndexOrThrow("transaction_id");
      final int _cursorIndexOfRawMessage = _cursor.getColumnIndexOrThrow("raw_message");
      final int _cursorIndexOfCallRemoteInfo = _cursor.getColumnIndexOrThrow("call_remote_info");
      final int _cursorIndexOfCallSdp = _cursor.getColumnIndexOrThrow("call_sdp");
      final List<SwnDirectMessageEntity> _result = new ArrayList<SwnDirectMessageEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SwnDirectMessageEntity _item;
        _item = new SwnDirectMessageEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _item.transactionId = _cursor.getLong(_cursorIndexOfTransactionId);
        _item.rawMessage = _cursor.getString(_cursorIndexOfRawMessage);
        _item.callRemoteInfo = _cursor.getString(_cursorIndexOfCallRemoteInfo);
        _item.callSdp = _cursor.getString(_cursorIndexOfCallSdp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The argument is a user_state to exclude: the result is the lowest-id node whose user_state
   * differs from it, or null if every row has that user_state or the table is empty.
   */
  @Override
  public GeoPendingMessage findNodeById(int except_user_state) {
    // For example, with rows (id 1, user_state 3) and (id 2, user_state 0), passing 3 returns id
    // 2, and passing 0 returns id 1.
    final String _sql = "select * from geo_nodes where user_state <> ? order by id asc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, except_user_state);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUserState = _cursor.getColumnIndexOrThrow("user_state");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfExpiryTime = _cursor.getColumnIndexOrThrow("expiry_time");
      final int _cursorIndexOfOptInPromptMessage = _cursor.getColumnIndexOrThrow("opt_in_prompt_message");
      final int _cursorIndexOfAlternativeMessage = _cursor.getColumnIndexOrThrow("alternative_message");
      final int _cursorIndexOfRequiresOptIn = _cursor.getColumnIndexOrThrow("requires_opt_in");
      final int _cursorIndexOfRequiresLocation = _cursor.getColumnIndexOrThrow("requires_location");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final GeoPendingMessage _result;
      if (_cursor.moveToFirst()) {
        _result = new GeoPendingMessage();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _result.state = _cursor.getInt(_cursorIndexOfState);
        _result.userState = _cursor.getInt(_cursorIndexOfUserState);
        _result.action = _cursor.getInt(_cursorIndexOfAction);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.radius = _cursor.getFloat(_cursorIndexOfRadius);
        _result.expiryTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfExpiryTime));
        _result.optInPromptMessage = _cursor.getString(_cursorIndexOfOptInPromptMessage);
        _result.alternativeMessage = _cursor.getString(_cursorIndexOfAlternativeMessage);
        _result.requiresOptIn = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresOptIn));
        _result.requiresLocation = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresLocation));
        _result.updateTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfUpdateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects nodes by their user_state column, not their state column, and returns them in
   * ascending id order.
   */
  @Override
  public List<GeoPendingMessage> getNodesByState(int state) {
    // The parameter named state is compared with user_state, so passing 2 returns rows whose
    // user_state is 2 whatever their state is.
    final String _sql = "select * from geo_nodes where user_state = ? order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, state);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUserState = _cursor.getColumnIndexOrThrow("user_state");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfExpiryTime = _cursor.getColumnIndexOrThrow("expiry_time");
      final int _cursorIndexOfOptInPromptMessage = _cursor.getColumnIndexOrThrow("opt_in_prompt_message");
      final int _cursorIndexOfAlternativeMessage = _cursor.getColumnIndexOrThrow("alternative_message");
      final int _cursorIndexOfRequiresOptIn = _cursor.getColumnIndexOrThrow("requires_opt_in");
      final int _cursorIndexOfRequiresLocation = _cursor.getColumnIndexOrThrow("requires_location");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final List<GeoPendingMessage> _result = new ArrayList<GeoPendingMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoPendingMessage _item;
        _item = new GeoPendingMessage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.userState = _cursor.getInt(_cursorIndexOfUserState);
        _item.action = _cursor.getInt(_cursorIndexOfAction);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.radius = _cursor.getFloat(_cursorIndexOfRadius);
        _item.expiryTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfExpiryTime));
        _item.optInPromptMessage = _cursor.getString(_cursorIndexOfOptInPromptMessage);
        _item.alternativeMessage = _cursor.getString(_cursorIndexOfAlternativeMessage);
        _item.requiresOptIn = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresOptIn));
        _item.requiresLocation = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresLocation));
        _item.updateTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects nodes by their state column, not their action column, and returns them in ascending id
   * order.
   */
  @Override
  public List<GeoPendingMessage> getNodesByAction(int action) {
    // The argument named action is bound against state, so passing 1 returns rows whose state is 1
    // whatever their action is.
    final String _sql = "select * from geo_nodes where state = ? order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, action);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUserState = _cursor.getColumnIndexOrThrow("user_state");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfExpiryTime = _cursor.getColumnIndexOrThrow("expiry_time");
      final int _cursorIndexOfOptInPromptMessage = _cursor.getColumnIndexOrThrow("opt_in_prompt_message");
      final int _cursorIndexOfAlternativeMessage = _cursor.getColumnIndexOrThrow("alternative_message");
      final int _cursorIndexOfRequiresOptIn = _cursor.getColumnIndexOrThrow("requires_opt_in");
      final int _cursorIndexOfRequiresLocation = _cursor.getColumnIndexOrThrow("requires_location");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final List<GeoPendingMessage> _result = new ArrayList<GeoPendingMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoPendingMessage _item;
        _item = new GeoPendingMessage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.userState = _cursor.getInt(_cursorIndexOfUserState);
        _item.action = _cursor.getInt(_cursorIndexOfAction);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.radius = _cursor.getFloat(_cursorIndexOfRadius);
        _item.expiryTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfExpiryTime));
        _item.optInPromptMessage = _cursor.getString(_cursorIndexOfOptInPromptMessage);
        _item.alternativeMessage = _cursor.getString(_cursorIndexOfAlternativeMessage);
        _item.requiresOptIn = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresOptIn));
        _item.requiresLocation = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresLocation));
        _item.updateTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches exactly two state values, not the span between them: arguments 2 and 5 return rows
   * with state 2 or 5 but not 3 or 4.
   */
  @Override
  public List<GeoPendingMessage> getNodesInRange(int state_start, int state_end) {
    // Passing the same value twice gives the same rows as a single equality test, and each row
    // appears once whatever the argument order.
    final String _sql = "select * from geo_nodes where state = ? or state = ? order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, state_start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state_end);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUserState = _cursor.getColumnIndexOrThrow("user_state");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfExpiryTime = _cursor.getColumnIndexOrThrow("expiry_time");
      final int _cursorIndexOfOptInPromptMessage = _cursor.getColumnIndexOrThrow("opt_in_prompt_message");
      final int _cursorIndexOfAlternativeMessage = _cursor.getColumnIndexOrThrow("alternative_message");
      final int _cursorIndexOfRequiresOptIn = _cursor.getColumnIndexOrThrow("requires_opt_in");
      final int _cursorIndexOfRequiresLocation = _cursor.getColumnIndexOrThrow("requires_location");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final List<GeoPendingMessage> _result = new ArrayList<GeoPendingMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoPendingMessage _item;
        _item = new GeoPendingMessage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.userState = _cursor.getInt(_cursorIndexOfUserState);
        _item.action = _cursor.getInt(_cursorIndexOfAction);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.radius = _cursor.getFloat(_cursorIndexOfRadius);
        _item.expiryTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfExpiryTime));
        _item.optInPromptMessage = _cursor.getString(_cursorIndexOfOptInPromptMessage);
        _item.alternativeMessage = _cursor.getString(_cursorIndexOfAlternativeMessage);
        _item.requiresOptIn = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresOptIn));
        _item.requiresLocation = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresLocation));
        _item.updateTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns nodes whose update_time is strictly earlier than the given date, ordered by id.
   */
  @Override
  public List<GeoPendingMessage> getNodesSince(Date update_time) {
    // The comparison is strict: with the date at 5000 ms, a row updated at 4999 is returned and
    // one updated at 5000 is not.
    final String _sql = "select * from geo_nodes where update_time < ? order by id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date throws NullPointerException here, before the query runs; the query acquired just
    // above is never released on that path.
    _statement.bindLong(_argIndex, update_time.getTime());
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGeoId = _cursor.getColumnIndexOrThrow("geo_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUserState = _cursor.getColumnIndexOrThrow("user_state");
      final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfExpiryTime = _cursor.getColumnIndexOrThrow("expiry_time");
      final int _cursorIndexOfOptInPromptMessage = _cursor.getColumnIndexOrThrow("opt_in_prompt_message");
      final int _cursorIndexOfAlternativeMessage = _cursor.getColumnIndexOrThrow("alternative_message");
      final int _cursorIndexOfRequiresOptIn = _cursor.getColumnIndexOrThrow("requires_opt_in");
      final int _cursorIndexOfRequiresLocation = _cursor.getColumnIndexOrThrow("requires_location");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      final List<GeoPendingMessage> _result = new ArrayList<GeoPendingMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoPendingMessage _item;
        _item = new GeoPendingMessage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.geoId = _cursor.getLong(_cursorIndexOfGeoId);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.userState = _cursor.getInt(_cursorIndexOfUserState);
        _item.action = _cursor.getInt(_cursorIndexOfAction);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.radius = _cursor.getFloat(_cursorIndexOfRadius);
        _item.expiryTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfExpiryTime));
        _item.optInPromptMessage = _cursor.getString(_cursorIndexOfOptInPromptMessage);
        _item.alternativeMessage = _cursor.getString(_cursorIndexOfAlternativeMessage);
        _item.requiresOptIn = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresOptIn));
        _item.requiresLocation = TypeConverters.toBoolean(_cursor.getInt(_cursorIndexOfRequiresLocation));
        _item.updateTime = TypeConverters.toDate(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      // An empty list, not null, means no node was updated before the given time.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
