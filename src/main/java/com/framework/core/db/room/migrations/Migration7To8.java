/*
 * Upgrades the schema from version 7 to 8 by adding a nullable integer chat_type column to chats.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration7To8 extends Migration {
    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {
        // Chats that already exist get NULL here, not 0.
        database.execSQL("ALTER TABLE chats ADD COLUMN chat_type integer;");
        database.setTransactionSuccessful();
        } finally {
        database.endTransaction();
        }
    }
}
