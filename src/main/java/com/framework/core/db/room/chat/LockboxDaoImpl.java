/*
 * Implements LockboxDao over the lockbox_files table (id, path) in the style of Room's generated
 * code. Reads acquire a pooled RoomSQLiteQuery, bind arguments and walk the cursor into a list,
 * then close the cursor and release the query in a finally block. Writes run between
 * beginTransaction and endTransaction and commit only once setTransactionSuccessful is reached.
 * The two adapters are built once in the constructor and reused for every call.
 */
package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.util.StringUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.framework.core.db.room.TypeConverters;
import com.framework.core.db.room.models.LockboxFile;

import java.util.ArrayList;
import java.util.List;

public final class LockboxDaoImpl implements LockboxDao {
  private final RoomDatabase database;

  private final SharedSQLiteStatement deleteAdapter;

  private final EntityInsertionAdapter insertionAdapter;

  public LockboxDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE means inserting a file whose id already exists overwrites that row instead
    // of failing.
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      public final String createQuery() {
        return "INSERT OR REPLACE INTO `lockbox_files`(`id`,`path`) VALUES (?,?)";
      }

      @Override
      public final void bind(SupportSQLiteStatement statement, Object entity) {
        LockboxFile file = (LockboxFile) entity;
        // Null fields are bound as SQL NULL rather than skipped, so placeholder 1 is always id and
        // 2 always path; lockbox_files declares both columns not null, so SQLite refuses such a
        // row.
        if (file.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, file.id);
        }
        if (file.path == null) {
          statement.bindNull(2);
          return;
        }
        statement.bindString(2, file.path);
      }
    };
    // Compiles the unconditional delete once and hands the same statement out through acquire and
    // release.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public final String createQuery() {
        return "delete from lockbox_files";
      }
    };
  }

  @Override
  public final void deleteAllFiles() {
    // The statement goes back to the shared adapter only after endTransaction, in the finally
    // block, so it is returned even when the delete throws.
    SupportSQLiteStatement statement = this.deleteAdapter.acquire();
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return;
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(statement);
    }
  }

  @Override
  public final void deleteFilesByIds(List<String> ids) {
    // Builds one placeholder per id, so three ids give "delete from lockbox_files where id in
    // (?,?,?)", and binds them from 1 upward in list order; a null id binds NULL, which matches no
    // row.
    StringBuilder stringBuilder = StringUtil.newStringBuilder();
    stringBuilder.append("delete from lockbox_files where id in (");
    StringUtil.appendPlaceholders(stringBuilder, ids.size());
    stringBuilder.append(")");
    String sql = stringBuilder.toString();
    SupportSQLiteStatement statement = this.database.compileStatement(sql);
    int index = 1;
    for (String id : ids) {
      if (id == null) {
        statement.bindNull(index);
      } else {
        statement.bindString(index, id);
      }
      index++;
    }
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public final List<LockboxFile> getAllFiles() {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from lockbox_files", 0);
    Cursor cursor = this.database.query(query);
    try {
      int idIndex = cursor.getColumnIndexOrThrow("id");
      int pathIndex = cursor.getColumnIndexOrThrow("path");
      // Column indexes are looked up by name once before the loop, and getColumnIndexOrThrow
      // throws if either column is missing from the result.
      List<LockboxFile> files = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        LockboxFile lockboxFile = new LockboxFile();
        lockboxFile.id = cursor.getString(idIndex);
        lockboxFile.path = cursor.getString(pathIndex);
        files.add(lockboxFile);
      }
      return files;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final List<String> getAllIds() {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select id from lockbox_files", 0);
    Cursor cursor = this.database.query(query);
    try {
      ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        arrayList.add(cursor.getString(0));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final List<String> getPathsByIds(List<String> ids) {
    StringBuilder stringBuilder = StringUtil.newStringBuilder();
    stringBuilder.append("select path from lockbox_files where id in (");
    int size = ids.size();
    StringUtil.appendPlaceholders(stringBuilder, size);
    stringBuilder.append(")");
    String sql = stringBuilder.toString();
    // The query is acquired with size arguments to match the placeholders; the result holds one
    // path per matching row, in the order SQLite returns them, and ids with no row add nothing.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, size);
    int index = 1;
    for (String id : ids) {
      if (id == null) {
        query.bindNull(index);
      } else {
        query.bindString(index, id);
      }
      index++;
    }
    Cursor cursor = this.database.query(query);
    try {
      ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        arrayList.add(cursor.getString(0));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final boolean hasPath(String path) {
    boolean result;
    // The path is matched with LIKE, so "%" and "_" inside it act as wildcards and ASCII letters
    // compare case-insensitively; the query yields a single 0 or 1, which TypeConverters.toBoolean
    // turns into the result. A null path binds NULL, which matches no row, so the count is 0.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) <> 0 from lockbox_files where path like ? limit 1", 1);
    if (path == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, path);
    }
    Cursor cursor = this.database.query(query);
    try {
      if (cursor.moveToFirst()) {
        int value = cursor.getInt(0);
        result = TypeConverters.toBoolean(value);
      } else {
        result = false;
      }
      return result;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final void insertFile(LockboxFile file) {
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(file);
      this.database.setTransactionSuccessful();
      return;
    } finally {
      this.database.endTransaction();
    }
  }
}
