// Stand-in for SQLCipher's SQLiteDatabase: hands every call on to Android's own SQLite database.
// It ENCRYPTS NOTHING: no key is set and the file is a plain SQLite file. The SQLCipher library is
// served, but its native code loads on Android devices only.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.util.List;
import java.util.Locale;

public class SQLiteDatabase {
    /** Makes the cursor for a query; newCursor may bind the query's arguments first. */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }

    final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Nothing to load: Android's SQLite is always there. */
    public static void loadLibs(Context context) {
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        database.beginTransactionNonExclusive();
    }

    public void beginTransactionWithListener(android.database.sqlite.SQLiteTransactionListener listener) {
        database.beginTransactionWithListener(listener);
    }

    public void beginTransactionWithListenerNonExclusive(android.database.sqlite.SQLiteTransactionListener listener) {
        database.beginTransactionWithListenerNonExclusive(listener);
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    public boolean yieldIfContendedSafely() {
        return database.yieldIfContendedSafely();
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return database.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public long getMaximumSize() {
        return database.getMaximumSize();
    }

    public long setMaximumSize(long numBytes) {
        return database.setMaximumSize(numBytes);
    }

    public long getPageSize() {
        return database.getPageSize();
    }

    public void setPageSize(long numBytes) {
        database.setPageSize(numBytes);
    }

    /**
     * Runs the query through Android's cursor factory; the given factory sees SQLCipher's types and
     * may bind arguments on the query before the cursor is made.
     */
    public Cursor rawQueryWithFactory(final CursorFactory factory, String sql, String[] selectionArgs, String editTable) {
        return database.rawQueryWithFactory((db, driver, table, query) ->
                factory.newCursor(this, new SQLiteCursorDriver(driver), table, new SQLiteQuery(query)), sql, selectionArgs, editTable);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public boolean needUpgrade(int newVersion) {
        return database.needUpgrade(newVersion);
    }

    public String getPath() {
        return database.getPath();
    }

    public void setLocale(Locale locale) {
        database.setLocale(locale);
    }

    public void setMaxSqlCacheSize(int cacheSize) {
        database.setMaxSqlCacheSize(cacheSize);
    }

    public void setForeignKeyConstraintsEnabled(boolean enable) {
        database.setForeignKeyConstraintsEnabled(enable);
    }

    public boolean enableWriteAheadLogging() {
        return database.enableWriteAheadLogging();
    }

    public void disableWriteAheadLogging() {
        database.disableWriteAheadLogging();
    }

    public boolean isWriteAheadLoggingEnabled() {
        return database.isWriteAheadLoggingEnabled();
    }

    public List<Pair<String, String>> getAttachedDbs() {
        return database.getAttachedDbs();
    }

    public boolean isDatabaseIntegrityOk() {
        return database.isDatabaseIntegrityOk();
    }

    /** Closing an already closed database does nothing. */
    public void close() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
