// Stand-in for SQLCipher's SQLiteCursor: Android's own SQLiteCursor over the given query.
// It encrypts nothing.
package net.sqlcipher.database;

public class SQLiteCursor extends android.database.sqlite.SQLiteCursor {
    public SQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver.driver, editTable, query.query);
    }
}
