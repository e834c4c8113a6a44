package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.j.b_2;
import androidx.j.b.a_2;
import androidx.j.e;
import androidx.j.h;
import androidx.j.i;
import androidx.k.a.f;

import com.framework.core.db.room.TypeConverters;
import com.framework.core.db.room.models.LockboxFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LockboxDao with SQL on lockbox_files. Reads close the cursor and call query.a() in
 * finally, even when reading throws.
 */
public final class LockboxDaoImpl implements LockboxDao {
  private final e database;

  private final i deleteAdapter;

  private final b_2 insertionAdapter;

  public LockboxDaoImpl(e database) {
    this.database = database;
    this.insertionAdapter = new b_2(database) {
      @Override
      public final String a() {
        // OR REPLACE: inserting an existing id overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `lockbox_files`(`id`,`path`) VALUES (?,?)";
      }

      @Override
      public final void a(f statement, Object entity) {
        LockboxFile file = (LockboxFile) entity;
        // Placeholders count from 1: id, then path. Null fields take the one-argument call.
        if (file.id == null) {
          statement.a(1);
        } else {
          statement.a(1, file.id);
        }
        if (file.path == null) {
          statement.a(2);
          return;
        }
        statement.a(2, file.path);
      }
    };
    this.deleteAdapter = new i(database) {
      @Override
      public final String a() {
        return "delete from lockbox_files";
      }
    };
  }

  @Override
  public final void deleteAllFiles() {
    f statement = this.deleteAdapter.b();
    this.database.d();
    // The finally calls always run; database.f() is reached only if the statement returns.
    try {
      statement.a();
      this.database.f();
      return;
    } finally {
      this.database.e();
      this.deleteAdapter.a(statement);
    }
  }

  @Override
  public final void deleteFilesByIds(List<String> ids) {
    StringBuilder stringBuilder = a_2.a();
    stringBuilder.append("delete from lockbox_files where id in (");
    // The list is sized from ids.size(), and ids are bound at 1..n in iteration order; three ids
    // take 1, 2 and 3.
    a_2.a(stringBuilder, ids.size());
    stringBuilder.append(")");
    String sql = stringBuilder.toString();
    f statement = this.database.a(sql);
    int index = 1;
    for (String id : ids) {
      if (id == null) {
        statement.a(index);
      } else {
        statement.a(index, id);
      }
      index++;
    }
    this.database.d();
    try {
      statement.a();
      this.database.f();
      return;
    } finally {
      this.database.e();
    }
  }

  @Override
  public final List<LockboxFile> getAllFiles() {
    h query = h.a("select * from lockbox_files", 0);
    Cursor cursor = this.database.a(query);
    try {
      // Columns are looked up by name, so select * order does not matter; a missing one throws
      // IllegalArgumentException.
      int idIndex = cursor.getColumnIndexOrThrow("id");
      int pathIndex = cursor.getColumnIndexOrThrow("path");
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
      query.a();
    }
  }

  @Override
  public final List<String> getAllIds() {
    h query = h.a("select id from lockbox_files", 0);
    Cursor cursor = this.database.a(query);
    try {
      ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        arrayList.add(cursor.getString(0));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.a();
    }
  }

  @Override
  public final List<String> getPathsByIds(List<String> ids) {
    StringBuilder stringBuilder = a_2.a();
    stringBuilder.append("select path from lockbox_files where id in (");
    int size = ids.size();
    a_2.a(stringBuilder, size);
    stringBuilder.append(")");
    String sql = stringBuilder.toString();
    h query = h.a(sql, size);
    int index = 1;
    for (String id : ids) {
      if (id == null) {
        query.e[index] = 1;
      } else {
        query.a(index, id);
      }
      index++;
    }
    // One path per matching row, not per id: ids with no row add nothing.
    Cursor cursor = this.database.a(query);
    try {
      ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        arrayList.add(cursor.getString(0));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.a();
    }
  }

  @Override
  public final boolean hasPath(String path) {
    boolean result;
    // like, not =: % and _ in path act as wildcards, and ASCII case is ignored. count(*) always
    // yields one row.
    h query = h.a("select count(*) <> 0 from lockbox_files where path like ? limit 1", 1);
    if (path == null) {
      query.e[1] = 1;
    } else {
      query.a(1, path);
    }
    Cursor cursor = this.database.a(query);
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
      query.a();
    }
  }

  @Override
  public final void insertFile(LockboxFile file) {
    // database.f() only runs if the insert returns; database.e() always runs.
    this.database.d();
    try {
      this.insertionAdapter.a(file);
      this.database.f();
      return;
    } finally {
      this.database.e();
    }
  }
}
