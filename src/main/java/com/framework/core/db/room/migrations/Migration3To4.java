/*
 * Adds the geo_pending_messages table for the 3 to 4 upgrade, inside its own transaction, so a
 * failed create is rolled back. Every column except id may be null, and "if not exists" leaves an
 * existing table untouched. The 10 to 11 migration later drops this table.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration3To4 extends Migration {
	public Migration3To4() {
		super(3, 4);
	}

	@Override
	public void migrate(SupportSQLiteDatabase database) {
		database.beginTransaction();
		try {
		database.execSQL("create table if not exists geo_pending_messages (" +
						"id integer primary key autoincrement, " +
						"smi  integer, " +
						"transaction_id  integer, " +
						"message text, " +
						"latitude real, " +
						"longitude  real, " +
						"radius  real, " +
						"expiry_time integer, " +
						"is_opted_in integer, " +
						"geo_opt_in_prompt text, " +
						"call_id integer, " +
						"remote_info text, " +
						"call_metadata text, " +
						"geo_alt_message text " +
        ");");
		database.setTransactionSuccessful();
		} finally {
		database.endTransaction();
		}
	}
}
