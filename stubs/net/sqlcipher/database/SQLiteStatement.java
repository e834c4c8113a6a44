// Stand-in for SQLCipher's SQLiteStatement: a compiled statement of Android's own SQLite.
// It encrypts nothing.
package net.sqlcipher.database;

public class SQLiteStatement extends SQLiteProgram {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    public void execute() {
        statement.execute();
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }
}
