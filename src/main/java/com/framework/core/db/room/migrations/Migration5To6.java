/*
 * Upgrades the schema from version 5 to 6 by adding three nullable text columns to chat_messages,
 * all in one transaction.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration5To6 extends Migration {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {
        // Rows that already exist get NULL in each new column, because no default is given.
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN media_url text;");
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN media_name text;");
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN media_mime_type text;");
        database.setTransactionSuccessful();
        } finally {
        database.endTransaction();
        }
    }
}
