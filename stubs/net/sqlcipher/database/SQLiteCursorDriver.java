// Stand-in for SQLCipher's SQLiteCursorDriver: carries Android's cursor driver to SQLiteCursor.
// It encrypts nothing.
package net.sqlcipher.database;

public class SQLiteCursorDriver {
    final android.database.sqlite.SQLiteCursorDriver driver;

    SQLiteCursorDriver(android.database.sqlite.SQLiteCursorDriver driver) {
        this.driver = driver;
    }
}
