/*
 * Upgrades the schema from version 8 to 9 by adding two columns to chats in one transaction.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration8To9 extends Migration {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {
        // is_favorite is an integer column, which SQLite uses to hold the flag, and existing rows
        // get NULL.
        database.execSQL("ALTER TABLE chats ADD COLUMN is_favorite integer;");
        database.execSQL("ALTER TABLE chats ADD COLUMN channel_sip_endpoint text ;");
        database.setTransactionSuccessful();
        } finally {
        database.endTransaction();
        }
    }
}
