/*
 * Upgrades the schema from version 9 to 10. It adds sip_message_id and message_timestamp to three
 * message tables and then indexes sip_message_id in each of them. All nine statements share one
 * transaction.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration9To10 extends Migration {
    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {
        // swndirect_messages and geo_pending_messages must already exist at version 9; if either
        // is missing, execSQL throws and the whole upgrade rolls back.
        database.execSQL("ALTER TABLE swndirect_messages ADD COLUMN sip_message_id text;");
        database.execSQL("ALTER TABLE swndirect_messages ADD COLUMN message_timestamp integer;");
        database.execSQL("ALTER TABLE geo_pending_messages ADD COLUMN sip_message_id text;");
        database.execSQL("ALTER TABLE geo_pending_messages ADD COLUMN message_timestamp integer;");
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN sip_message_id text;");
        database.execSQL("ALTER TABLE chat_messages ADD COLUMN message_timestamp integer;");
        // The indexes are created after the columns because an index on a column that does not
        // exist fails. Lookups by SIP message id can then use the index instead of a full table
        // scan.
        database.execSQL("CREATE INDEX IF NOT EXISTS sipmsg_idx ON swndirect_messages (sip_message_id);");
        database.execSQL("CREATE INDEX IF NOT EXISTS geo_sipmsg_idx ON geo_pending_messages (sip_message_id);");
        database.execSQL("CREATE INDEX IF NOT EXISTS chat_sipmsg_idx ON chat_messages (sip_message_id);");
        database.setTransactionSuccessful();
        } finally {
        database.endTransaction();
        }
    }
}
