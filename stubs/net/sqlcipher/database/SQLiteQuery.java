// Stand-in for SQLCipher's SQLiteQuery: the query program a cursor factory binds, over Android's
// own SQLiteQuery. It encrypts nothing.
package net.sqlcipher.database;

public class SQLiteQuery extends SQLiteProgram {
    final android.database.sqlite.SQLiteQuery query;

    SQLiteQuery(android.database.sqlite.SQLiteQuery query) {
        super(query);
        this.query = query;
    }
}
