// Stand-in for SQLCipher's SQLiteDatabaseHook (keying hooks). No key is ever set: this stand-in
// encrypts nothing, so a hook is accepted and never called.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
