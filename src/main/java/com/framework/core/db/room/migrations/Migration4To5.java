/*
 * Upgrades the Room schema from version 4 to 5 by creating four chat tables: chats, participants,
 * chats_participants and chat_messages. All four statements run in one transaction, so if any of
 * them throws, none of the tables stay. Because each one uses create if not exists, a table that
 * already has that name is kept as it is, with its old columns.
 */
package com.framework.core.db.room.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration4To5 extends Migration {
    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.beginTransaction();
        try {
        // With unique on conflict replace, inserting a second row with chat_id "a" deletes the
        // stored "a" row and inserts the new one, which gets a new autoincrement id.
        database.execSQL("create table if not exists chats (" +
                "id integer primary key autoincrement, " +
                "chat_id text not null unique on conflict replace, " +
                "name text, " +
                "date_created integer, " +
                "date_updated integer, " +
                "is_locked integer, " +
                "new_messages_count integer" +
                " );");

        database.execSQL("create table if not exists participants (" +
                "id integer primary key autoincrement, " +
                "name text, sip_name text, user_id text unique on conflict replace);");

        database.execSQL("create table if not exists chats_participants (" +
                "id integer primary key autoincrement, " +
                "chat_id text, " +
                "user_id text, " +
                "user_role integer, " +
                "user_info integer " +
                ");");

        // With unique on conflict ignore, an insert whose hashcode matches a stored row is dropped
        // without an error, so the first copy of a message is kept.
        database.execSQL("create table if not exists chat_messages (" +
                "id integer primary key autoincrement, " +
                "chat_message text, " +
                "date_created integer, " +
                "chat_id text, " +
                "user_id text, " +
                "is_viewed text, " +
                "status integer, " +
                "type integer, " +
                "sender text, " +
                "xml text, " +
                "hashcode integer unique on conflict ignore " +
                ");");

        // Without this call, endTransaction rolls back every table created above.
        database.setTransactionSuccessful();
        } finally {
        database.endTransaction();
        }
    }
}
