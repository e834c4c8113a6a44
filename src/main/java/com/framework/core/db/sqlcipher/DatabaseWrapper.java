/*
 * Adapts a SQLCipher SQLiteDatabase to the androidx SupportSQLiteDatabase interface, so Room can
 * run on an encrypted file. Most methods pass straight through to the SQLCipher object. query,
 * delete and update build or bind their SQL here. Writes are compiled into StatementBinder
 * statements. Queries run through rawQueryWithFactory, whose factory binds the typed arguments
 * onto the compiled query before the cursor is made.
 */
package com.framework.core.db.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import net.sqlcipher.database.SQLiteCursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;
import java.util.Locale;

/**
 * Presents a SQLCipher database as the SupportSQLiteDatabase Room works on. Statements go through
 * StatementBinder; a query's arguments are recorded by ArgsBinder and bound again, with their
 * types, on the SQLCipher query through ProgramBinder.
 */
final class DatabaseWrapper implements SupportSQLiteDatabase {
    /**
     * Indexed by the conflict algorithm constants as android.database.sqlite.SQLiteDatabase
     * numbers them, 0 (none) through 5 (replace); a value outside 0..5 throws
     * ArrayIndexOutOfBoundsException in update.
     */
    private static final String[] CONFLICT_VALUES = {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};

    private final SQLiteDatabase database;

    DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public SupportSQLiteStatement compileStatement(String sql) {
        // delete and update below also come through here, so their binding and execution happen in
        // StatementBinder.
        return new StatementBinder(database.compileStatement(sql));
    }

    @Override
    public void beginTransaction() {
        // Transactions live on the SQLCipher object: each begin must be matched by endTransaction
        // on the same thread, with setTransactionSuccessful called before it for the work to
        // commit.
        database.beginTransaction();
    }

    @Override
    public void beginTransactionNonExclusive() {
        database.beginTransactionNonExclusive();
    }

    @Override
    public void beginTransactionWithListener(android.database.sqlite.SQLiteTransactionListener listener) {
        database.beginTransactionWithListener(listener);
    }

    @Override
    public void beginTransactionWithListenerNonExclusive(android.database.sqlite.SQLiteTransactionListener listener) {
        database.beginTransactionWithListenerNonExclusive(listener);
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public boolean yieldIfContendedSafely() {
        return database.yieldIfContendedSafely();
    }

    @Override
    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return database.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public void setVersion(int version) {
        database.setVersion(version);
    }

    @Override
    public long getMaximumSize() {
        return database.getMaximumSize();
    }

    @Override
    public long setMaximumSize(long numBytes) {
        return database.setMaximumSize(numBytes);
    }

    @Override
    public long getPageSize() {
        return database.getPageSize();
    }

    @Override
    public void setPageSize(long numBytes) {
        database.setPageSize(numBytes);
    }

    @Override
    public Cursor query(String query) {
        // Both string forms become a SimpleSQLiteQuery, so every query takes the one binding path
        // below.
        return query(new SimpleSQLiteQuery(query));
    }

    @Override
    public Cursor query(String query, Object[] bindArgs) {
        return query(new SimpleSQLiteQuery(query, bindArgs));
    }

    @Override
    public Cursor query(final SupportSQLiteQuery supportQuery) {
        // Arguments are bound twice. First they go into ArgsBinder, which supplies the string
        // array rawQueryWithFactory expects. Then the factory, which runs after SQLCipher has
        // compiled the SQL and before the cursor is returned, binds them again onto the compiled
        // query through ProgramBinder, so the cursor works with the typed values.
        ArgsBinder args = new ArgsBinder();
        supportQuery.bindTo(args);
        return database.rawQueryWithFactory((db, driver, editTable, query) -> {
            supportQuery.bindTo(new ProgramBinder(query));
            return new SQLiteCursor(db, driver, editTable, query);
        }, supportQuery.getSql(), args.toStringArray(), null);
    }

    /** SQLCipher takes no cancellation signal; the query runs to its end. */
    @Override
    public Cursor query(SupportSQLiteQuery supportQuery, CancellationSignal cancellationSignal) {
        return query(supportQuery);
    }

    @Override
    public long insert(String table, int conflictAlgorithm, ContentValues values) {
        return database.insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    @Override
    public int delete(String table, String whereClause, Object[] whereArgs) {
        // A null or empty whereClause deletes every row: delete("t", null, null) compiles DELETE
        // FROM t and returns the number of rows removed.
        String sql = "DELETE FROM " + table + (isEmpty(whereClause) ? "" : " WHERE " + whereClause);
        SupportSQLiteStatement statement = compileStatement(sql);
        // bind numbers the arguments from 1 in array order, matching the ? marks of whereClause
        // left to right.
        SimpleSQLiteQuery.bind(statement, whereArgs);
        return statement.executeUpdateDelete();
    }

    /** values must not be empty. The SET values are bound first, then whereArgs. */
    @Override
    public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs) {
        // A null whereArgs counts as zero, so the array then holds only the SET values.
        int whereCount = whereArgs == null ? 0 : whereArgs.length;
        Object[] bindArgs = new Object[values.size() + whereCount];
        // Trace: values {a=1, b=2}, conflict 5, whereClause "id=?" and whereArgs {7} give UPDATE
        // OR REPLACE t SET a=?,b=? WHERE id=?, with bindArgs [1, 2, 7]; the SET ? marks come
        // before the WHERE ones, matching this array order.
        StringBuilder sql = new StringBuilder("UPDATE ").append(CONFLICT_VALUES[conflictAlgorithm]).append(table).append(" SET ");
        int i = 0;
        for (String column : values.keySet()) {
            // The column and its value come from the same iteration, so each ? gets its own value
            // whatever order keySet yields; only the first column has no leading comma.
            sql.append(i > 0 ? "," : "").append(column).append("=?");
            bindArgs[i++] = values.get(column);
        }
        for (int j = 0; j < whereCount; j++) {
            bindArgs[i + j] = whereArgs[j];
        }
        // Without a where clause the update touches every row.
        if (!isEmpty(whereClause)) {
            sql.append(" WHERE ").append(whereClause);
        }
        SupportSQLiteStatement statement = compileStatement(sql.toString());
        SimpleSQLiteQuery.bind(statement, bindArgs);
        return statement.executeUpdateDelete();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    @Override
    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public boolean needUpgrade(int newVersion) {
        return database.needUpgrade(newVersion);
    }

    @Override
    public String getPath() {
        return database.getPath();
    }

    @Override
    public void setLocale(Locale locale) {
        database.setLocale(locale);
    }

    @Override
    public void setMaxSqlCacheSize(int cacheSize) {
        database.setMaxSqlCacheSize(cacheSize);
    }

    @Override
    public void setForeignKeyConstraintsEnabled(boolean enable) {
        database.setForeignKeyConstraintsEnabled(enable);
    }

    @Override
    public boolean enableWriteAheadLogging() {
        return database.enableWriteAheadLogging();
    }

    @Override
    public void disableWriteAheadLogging() {
        database.disableWriteAheadLogging();
    }

    @Override
    public boolean isWriteAheadLoggingEnabled() {
        return database.isWriteAheadLoggingEnabled();
    }

    @Override
    public List<Pair<String, String>> getAttachedDbs() {
        return database.getAttachedDbs();
    }

    @Override
    public boolean isDatabaseIntegrityOk() {
        return database.isDatabaseIntegrityOk();
    }

    @Override
    public void close() {
        database.close();
    }
}
