/*
 * Upgrades the schema from version 6 to 7 by adding three columns to chat_messages in one
 * transaction.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {
        // The action is stored as an integer, but started and duration are stored as text;
        // existing rows get NULL in all three.
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN user_info_action integer;");
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN user_info_started text;");
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN user_info_duration text;");
        database.setTransactionSuccessful();
        } finally {
        database.endTransaction();
        }
    }
}
