// Stand-in for SQLCipher's SQLiteOpenHelper: creates, upgrades and opens the database file through
// Android's own SQLiteOpenHelper. It ENCRYPTS NOTHING: the password is ignored.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final Platform platform;
    private SQLiteDatabase current;

    /** A null name opens an in-memory database. factory and hook are not used by this stand-in. */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        platform = new Platform(context, name, version);
    }

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return wrap(platform.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public synchronized void close() {
        platform.close();
        current = null;
    }

    /** One SQLiteDatabase per opened platform database, so every callback sees the same object. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.database != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    private final class Platform extends android.database.sqlite.SQLiteOpenHelper {
        Platform(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
