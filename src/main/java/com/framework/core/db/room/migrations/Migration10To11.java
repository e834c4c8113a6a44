/*
 * Upgrades the database from schema version 10 to 11 in four numbered sections (alerts, lockbox,
 * geo and chats), all inside one transaction opened and closed by migrate. Before each step it
 * logs a "section.step" label from formatStep, so the log shows how far a failed upgrade got.
 * Alert rows are read one by one from the old table and converted in Java by moveAlertsData and
 * parseDate. The chat helpers instead clean the old tables with delete and update statements, then
 * copy each in a single insert ... select. A copied table is dropped only after its helper has
 * read it.
 */
package com.framework.core.db.room.migrations;

import android.database.Cursor;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.framework.core.logging.Logger;
import com.framework.core.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * db migration versions:
 * 1. alerts/swn direct messages migration
 *      1.1 -> create new table (alerts)
 *      1.2 -> move data from table (swnDirectMessages) to table (alerts)
 *      1.3 -> build index(es)
 *      1.4 -> drop old table (swnDirectMessages)
 * 2. lockbox migration
 *      2.1 -> create new table (lockbox)
 * 3. geo migration
 *      3.1 -> create new table (geoNodes)
 *      3.2 -> create index(es)
 *      3.3 -> create new table (geoItems)
 *      3.4 -> create index(es)
 *      3.5 -> drop old table (geoPendingMessages)
 * 4. chat migration
 *      4.1 -> create new table (chatUsers)
 *      4.2 -> moving data from old table (participants) to new table (chatUsers)
 *      4.3 -> drop old table (participants)
 *      4.4 -> create new temporary table (tmpChats)
 *      4.5 -> moving data from old table (chats) to new temporary table (tmpChats)
 *      4.6 -> drop old table (chats)
 *      4.7 -> rename temporary table (tmpChats)
 *      4.8 -> build index(es)
 *      4.9 -> create new table (chatParticipants)
 *      4.10 -> moving data from old table (chatsParticipants) to new table (chatParticipants)
 *      4.11 -> drop old table (chatsParticipants)
 *      4.12 -> create temporary table (tmpChatMessages)
 *      4.13 -> moving data from old table (chatMessages) to new temporary table (tmpChatMessages)
 *      4.14 -> drop old table (chatMessages)
 *      4.15 -> rename temporary table (tmpChatMessages)
 *      4.16 -> build index(es)
 */
public class Migration10To11 extends Migration {
    private static final String TAG = "a";
    private final Logger logger;

    public Migration10To11(Logger logger) {
        // startVersion and endVersion, printed in the log banners, come from these two arguments.
        super(10, 11);
        this.logger = logger;
    }

    /**
     * Joins the section number and the step number with a dot, e.g. section 3 and step 4 give
     * "3.4", matching the numbering in the class comment.
     */
    private static String formatStep(Integer currentStep, Integer stepCount) {
        return currentStep + "." + stepCount;
    }

    /**
     * Because every section shares one transaction, an exception that escapes any step skips
     * setTransactionSuccessful, and endTransaction then rolls back the earlier sections too;
     * failures on single alert rows are caught inside moveAlertsData and do not trigger this.
     */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        // Every step runs between database.beginTransaction() below and database.setTransactionSuccessful() and database.endTransaction() at the end.
        // They are wrapped in try/finally, so an exception in any step still ends the transaction.
        logger.info(TAG, "========== Start of DB migration from " + startVersion + " to " + endVersion + " ==========");

        // currentStep numbers the section (1 alerts, 2 lockbox, 3 geo, 4 chats); the currentStepN
        // variables number steps within it and are reassigned, not redeclared, when a later
        // section starts.
        Integer currentStep = 1;

        //// alerts/swn direct messages migration
        database.beginTransaction();
        try {

        // create new table (alerts)
        Integer currentStep1 = 1;
        logger.info(TAG, formatStep(currentStep, currentStep1) + " - alerts migration / creating new table (alerts)");
        // type holds the integer code 0 to 3 that moveAlertsData derives from the old text type,
        // and timestamp a long taken from the old row or from Date.getTime.
        database.execSQL("create table if not exists alerts (" +
                "id integer primary key autoincrement not null, " +
                "type integer not null, " +
                "sip_id text, " +
                "smi integer not null, " +
                "transaction_id integer not null, " +
                "sender text, " +
                "need_vanish integer not null, " +
                "is_viewed integer not null, " +
                "subject text, " +
                "message text, " +
                "dial_number text, " +
                "call_duration text, " +
                "call_option_type text, " +
                "timestamp integer not null " +
        ");");

        // move data from table (swnDirectMessages) to table (alerts)
        Integer currentStep2 = currentStep1 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep2) + " - alerts migration / moving data");
        // Has to run after alerts exists and before swndirect_messages is dropped, since it reads
        // the old table and inserts into the new one.
        moveAlertsData(database);

        // build index(es)
        Integer currentStep3 = currentStep2 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep3) + " - alerts migration / building index(es)");
        database.execSQL("create index if not exists type_is_viewed_idx on alerts (type, is_viewed);");
        database.execSQL("create index if not exists sip_id_idx on alerts (sip_id);");

        // drop old table (swnDirectMessages)
        Integer currentStep4 = currentStep3 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep4) + " - alerts migration / deleting old table (swndirect_messages)");
        database.execSQL("drop table if exists swndirect_messages");


        //// lockbox migration
        currentStep += 1;
        currentStep1 = 1;

        // create new table (lockBox)
        logger.info(TAG, formatStep(currentStep, currentStep1) + " - lockbox migration / creating new table (lockbox_files)");
        // lockbox_files starts empty; LockboxDaoImpl reads and writes its two columns, and because
        // both are not null, no record with a null id or path can be stored.
        database.execSQL("create table if not exists lockbox_files (" +
                "id text primary key not null, " +
                "path text not null " +
        ");");


        //// geo locations migration
        currentStep += 1;
        currentStep1 = 1;

        // create new table (geoNodes)
        logger.info(TAG, formatStep(currentStep, currentStep1) + " - geo migration / creating new table (geo_nodes)");
        // geo_nodes and geo_items start empty: geo_pending_messages is dropped at step 3.5 without
        // any of its rows being copied.
        database.execSQL("create table if not exists geo_nodes (" +
                "id integer primary key autoincrement not null, " +
                "geo_id integer not null, " +
                "state integer not null, " +
                "user_state integer not null, " +
                "action integer not null, " +
                "latitude real not null, " +
                "longitude real not null, " +
                "radius real not null, " +
                "expiry_time integer not null, " +
                "opt_in_prompt_message text, " +
                "alternative_message text, " +
                "requires_opt_in integer not null, " +
                "requires_location integer not null, " +
                "update_time integer not null " +
        ");");

        // create index(es)
        currentStep2 = currentStep1 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep2) + " - geo migration / creating index(es)");
        // The index must be unique because geo_items declares a foreign key on geo_nodes(geo_id),
        // and SQLite requires a foreign key's parent columns to be a primary key or carry a unique
        // index; it also means two nodes can never share a geo_id.
        database.execSQL("create unique index if not exists geo_node_geo_id_idx ON geo_nodes (geo_id);");

        // create new table (geoItems)
        currentStep3 = currentStep2 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep3) + " - geo migration / creating new table (geo_items)");
        // on delete cascade removes a node's geo_items rows when the node is deleted, provided
        // SQLite foreign-key enforcement is on for the connection; geo_item_geo_id_idx below gives
        // that lookup an index.
        database.execSQL("create table if not exists geo_items (" +
                "id integer primary key autoincrement not null, " +
                "geo_id integer not null, " +
                "transaction_id integer not null, " +
                "raw_message text, " +
                "call_remote_info text, " +
                "call_sdp text,  " +
                "foreign key (geo_id) references geo_nodes(geo_id) on delete cascade" +
        ");");

        // create index(es)
        currentStep4 = currentStep3 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep4) + " - geo migration / creating index(es)");
        database.execSQL("create index if not exists geo_item_geo_id_idx ON geo_items (geo_id);");

        // drop old table (geoPendingMessages)
        int currentStep5 = currentStep4 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep5) + " - geo migration / deleting old table (geo_pending_messages)");
        database.execSQL("drop table if exists geo_pending_messages");


        //// chats migration
        currentStep += 1;
        currentStep1 = 1;

        // create new table (chatUsers)
        logger.info(TAG, formatStep(currentStep, currentStep1) + " - chats / creating new table (chat_users)");
        database.execSQL("create table if not exists chat_users (" +
                "user_id text primary key not null, " +
                "user_name text, " +
                "sip_user_name text " +
        ");");

        // moving data
        currentStep2 = currentStep1 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep2) + " - chats / moving data");
        // Copies users while participants still exists; the drop that follows depends on this
        // having run first.
        migrateChatUsersData(database, logger);

        // drop old table (participants)
        currentStep3 = currentStep2 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep3) + " - chats / deleting old table (participants)");
        database.execSQL("drop table if exists participants");

        // create new temporary table (tmpChats)
        currentStep4 = currentStep3 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep4) + " - chats / creating new temporary table (tmp_chats)");
        // SQLite's alter table cannot change an existing table's columns or constraints, so the
        // new shape is built as tmp_chats, filled from chats, and swapped in by dropping chats and
        // renaming. chat_id is the primary key here, so a chat_id repeated in the old table makes
        // the copy throw and rolls back the whole migration.
        database.execSQL("create table if not exists tmp_chats (" +
                "chat_id text primary key not null, " +
                "chat_name text, " +
                "chat_type integer not null, " +
                "is_locked integer not null, " +
                "is_favorite integer not null, " +
                "created integer not null, " +
                "updated integer not null, " +
                "unviewed_counter integer not null, " +
                "channel_sip_endpoint text " +
        ");");

        // moving data
        currentStep5 = currentStep4 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep5) + " - chats / moving data");
        // Cleans the old chats rows first so that every not null column of tmp_chats receives a
        // value.
        migrateChatsData(database, logger);

        // drop old table (chats)
        int currentStep6 = currentStep5 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep6) + " - chats / deleting old table (chats)");
        database.execSQL("drop table if exists chats");

        // rename temporary table (tmpChats)
        int currentStep7 = currentStep6 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep7) + " - chats / renaming temporary table");
        // The rename can only happen after the drop, because until then the name chats is still
        // taken by the old table.
        database.execSQL("alter table tmp_chats rename to chats;");

        // build index(es)
        int currentStep8 = currentStep7 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep8) + " - chats / building index(es)");
        // The indexes are created after the rename so they are declared on the final table name.
        database.execSQL("create index if not exists updated_idx on chats (updated);");
        database.execSQL("create index if not exists unviewed_counter_idx on chats (unviewed_counter);");

        // create new table (chatParticipants)
        int currentStep9 = currentStep8 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep9) + " - chats / creating new table (chat_participants)");
        // The composite primary key allows each participant once per chat;
        // migrateChatParticipantsData collapses duplicate pairs to fit it.
        database.execSQL("create table if not exists chat_participants (" +
                "chat_id text not null, " +
                "participant_id text not null, " +
                "participant_role integer not null, " +
                "primary key (chat_id,participant_id)" +
        ");");

        // moving data
        int currentStep10 = currentStep9 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep10) + " - chats / moving data");
        migrateChatParticipantsData(database, logger);
        
        // drop old table (chatsParticipants)
        int currentStep11 = currentStep10 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep11) + " - chats / deleting old table (chats_participants)");
        database.execSQL("drop table if exists chats_participants");

        // create new temporary table (tmpChatMessages)
        int currentStep12 = currentStep11 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep12) + " - chats / creating new temporary table (tmp_chat_messages)");
        // Built, filled, dropped and renamed in the same sequence as tmp_chats.
        database.execSQL("create table if not exists tmp_chat_messages (" +
                "id integer primary key autoincrement not null, " +
                "chat_id text not null, " +
                "chat_message text, " +
                "message_type integer not null, " +
                "delivery_state integer not null, " +
                "sender_id text, " +
                "sender_name text, " +
                "is_viewed integer not null, " +
                "media_url text, " +
                "media_name text, " +
                "media_mime_type text, " +
                "user_info_action integer not null, " +
                "user_info_call_started text, " +
                "user_info_call_duration text, " +
                "raw_message text, " +
                "message_hash integer not null, " +
                "created integer not null, " +
                "received integer not null " +
        ");");

        // moving data
        int currentStep13 = currentStep12 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep13) + " - chats / moving data");
        migrateChatMessagesData(database, logger);

        // drop old table (chatMessages)
        int currentStep14 = currentStep13 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep14) + " - chats / deleting old table (chat_messages)");
        database.execSQL("drop table if exists chat_messages");

        // rename temporary table (tmpChatMessages)
        int currentStep15 = currentStep14 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep15) + " - chats / renaming temporary table");
        database.execSQL("alter table tmp_chat_messages rename to chat_messages;");

        // build index(es)
        int currentStep16 = currentStep15 + 1;
        logger.info(TAG, formatStep(currentStep, currentStep16) + " - chats / building index(es)");
        database.execSQL("create index if not exists chat_id_created_idx on chat_messages (chat_id,created);");
        database.execSQL("create index if not exists message_hash_idx on chat_messages (message_hash);");
        database.execSQL("create index if not exists delivery_state_idx on chat_messages (delivery_state);");


        // Only reached when no step threw; without it endTransaction would roll back every
        // section.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        logger.info(TAG, "========== End of DB migration from " + startVersion + " to " + endVersion + " ==========");
    }


    /// alerts migration ///

    private void moveAlertsData(SupportSQLiteDatabase database) {
        // Reads each swndirect_messages row by column position rather than name, so the indexes
        // used below follow the old table's column order. Rows that are not one of the four alert
        // types, or that lack a usable smi, transaction id or timestamp, are logged and skipped,
        // and count reports only inserted rows.
        logger.info(TAG, "migrateAlertsData -> moving data...");

        long count = 0;
        // Ordering by swn_id means the alerts autoincrement ids are handed out in the same order
        // as the old rows.
        Cursor cursor = database.query("select * from swndirect_messages order by swn_id asc");

        // bind arguments for the alerts insert, reused for every row
        Object[] args = new Object[13];

        // The try sits inside the loop, so an exception on one row is logged and the loop moves on
        // to the next row instead of aborting the migration.
        while (cursor.moveToNext()) {
            try {
                long id = cursor.getLong(0);

                logger.info(TAG, "migrateAlertsData -> processing id " + id);

                int alertType = -1; // 0 - express; 1 - incoming; 2 - rejected; 3 - missed;

                // Only these four exact strings are accepted; a null type or any other text, even
                // one differing only in case, leaves alertType at -1 and the row is skipped.
                String type = cursor.getString(1);
                if (type != null) {
                    switch (type) {
                        case "Express Message":
                            alertType = 0;
                            break;
                        case "Incoming Call":
                            alertType = 1;
                            break;
                        case "Rejected Call":
                            alertType = 2;
                            break;
                        case "Missed Call":
                            alertType = 3;
                            break;
                    }
                }

                if (alertType == -1) {
                    logger.info(TAG, "migrateAlertsData -> not an alert, skipping the row");
                    continue;
                }

                args[0] = alertType;

                String sipId = cursor.getString(22);
                args[1] = sipId;

                int smi = cursor.getInt(21);
                // The smi check applies only to express messages: an express row with smi 0 is
                // skipped, while a call row with smi 0 is kept.
                if (alertType == 0 && smi <= 0) {
                    logger.info(TAG, "migrateAlertsData -> invalid smi, skipping the row");
                    continue;
                }
                args[2] = smi;

                String transactionIdStr = cursor.getString(15);
                if (StringUtils.isEmpty(transactionIdStr)) {
                    logger.info(TAG, "migrateAlertsData -> transaction id is empty, skipping the row");
                    continue;
                }

                // The text is trimmed before parsing, so " 42 " gives 42; text that does not parse
                // leaves -1, which the check below skips just as it skips a parsed 0 or a negative
                // value.
                long transactionId = -1;
                try {
                    transactionId = Long.parseLong(transactionIdStr.trim());
                } catch (NumberFormatException ex) {
                    logger.error(TAG, "migrateAlertsData -> unable to convert transaction id " + transactionIdStr, ex);
                }

                if (transactionId <= 0) {
                    logger.info(TAG, "migrateAlertsData -> invalid transaction id, skipping the row");
                    continue;
                }

                args[3] = transactionId;

                String sender = cursor.getString(10);
                args[4] = sender;

                // Only a stored 1 counts as needing to vanish; 0, 2 or any other value becomes 0.
                int needVanish = cursor.getInt(13) == 1 ? 1 : 0;
                args[5] = needVanish;

                // The old value is inverted: 1 in column 19 becomes is_viewed 0, and any other
                // value becomes 1.
                int isViewed = cursor.getInt(19) != 1 ? 1 : 0;
                args[6] = isViewed;

                String sipSessionId = cursor.getString(18);
                // A null in column 18 is stored as an empty string; this value fills
                // call_option_type, the twelfth column of the insert below.
                if (sipSessionId == null) {
                    sipSessionId = "";
                }
                args[11] = sipSessionId;

                String subject = cursor.getString(4);
                args[7] = subject;

                String message = cursor.getString(16);
                args[8] = message;

                String dialNumber = cursor.getString(11);
                args[9] = dialNumber;

                String callDuration = cursor.getString(17);
                args[10] = callDuration;

                String timestampStr;
                // A positive long in column 23 is used directly; zero or less falls back to
                // parsing the text in column 3 with parseDate, and a row whose text cannot be
                // parsed is skipped.
                long timestamp = cursor.getLong(23);
                if (timestamp <= 0) {
                    timestampStr = cursor.getString(3);
                    logger.info(TAG, "migrateAlertsData -> receivedDatetime = " + timestampStr);

                    Date timestampDate = parseDate(timestampStr);
                    if (timestampDate == null) {
                        logger.info(TAG, "migrateAlertsData -> invalid timestamp, skipping the row");
                        continue;
                    }

                    timestamp = timestampDate.getTime();
                }
                args[12] = timestamp;

                // The column list matches args by index, args[0] for type through args[12] for
                // timestamp; all 13 slots are set again on every row that reaches this point, so
                // no value carries over from an earlier row.
                String sql = "insert into alerts(type,sip_id,smi,transaction_id,sender," +
                        "need_vanish,is_viewed,subject,message,dial_number,call_duration," +
                        "call_option_type,timestamp) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

                database.execSQL(sql, args);
                count++;
            } catch (Exception ex) {
                logger.error(TAG, "migrateAlertsData", ex);
            }
        }

        cursor.close();

        logger.info(TAG, "migrateAlertsData -> completed, " + count + " row(s) moved");
    }

    private Date parseDate(String string) {
        // Returns null for empty input or for text that fails to parse, which makes moveAlertsData
        // skip the row.
        if (StringUtils.isEmpty(string)) {
            return null;
        }

        SimpleDateFormat format;
        // A dot means the text carries seconds and milliseconds, so the longer pattern is used;
        // otherwise only hours and minutes are expected. Both patterns use a 12-hour clock with an
        // AM/PM marker, and Locale.US keeps the month abbreviations and AM/PM parsing independent
        // of the device locale.
        if (string.contains(".")) {
            format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss.SSS a", Locale.US);
        } else {
            format = new SimpleDateFormat("MMM dd yyyy hh:mm a", Locale.US);
        }

        Date timestamp = null;
        try {
            timestamp = format.parse(string);
        } catch (ParseException ex) {
            logger.error(TAG, "convertToDate -> failed to convert date " + string, ex);
        }

        return timestamp;
    }


    /// chats migration ///

    private static void migrateChatUsersData(SupportSQLiteDatabase database, Logger logger) {
        logger.info(TAG, "migrateChatUsersData -> moving data...");

        // Rows without user_id are left out because user_id is the not null primary key of
        // chat_users; a user_id repeated in participants would violate that key, make this plain
        // insert throw and roll back the migration.
        String sql = "insert into chat_users" +
                "(user_id,user_name,sip_user_name) " +
                        "select " +
		            "user_id," +
		            "name," +
		            "sip_name " +
	            "from participants " +
	                "where user_id is not null";

        database.execSQL(sql);

        logger.info(TAG, "migrateChatUsersData -> completed");
    }

    private static void migrateChatsData(SupportSQLiteDatabase database, Logger logger) {
        logger.info(TAG, "migrateChatsData -> moving data...");

        // Rows without chat_id or date_created are deleted because tmp_chats needs both and has
        // nothing to substitute. The updates give the other not null columns defaults, and a
        // missing date_updated takes date_created. These edits change the old chats table, which
        // is dropped right after the copy.
        database.execSQL("delete from chats where chat_id is null or date_created is null");
        database.execSQL("update chats set chat_type = 0 where chat_type is null");
        database.execSQL("update chats set is_locked = 0 where is_locked is null");
        database.execSQL("update chats set is_favorite = 0 where is_favorite is null");
        database.execSQL("update chats set date_updated = date_created where date_updated is null");
        database.execSQL("update chats set new_messages_count = 0 where new_messages_count is null");

        String sql = "insert into tmp_chats" +
                "(chat_id,chat_name,chat_type,is_locked,is_favorite,created,updated," +
                "unviewed_counter,channel_sip_endpoint) " +
                    "select " +
                    "chat_id," +
                    "name," +
                    "chat_type," +
                    "is_locked," +
                    "is_favorite," +
                    "date_created," +
                    "date_updated," +
                    "new_messages_count," +
                    "channel_sip_endpoint " +
                "from chats";

        database.execSQL(sql);

        logger.info(TAG, "migrateChatsData -> completed");
    }

    private static void migrateChatParticipantsData(SupportSQLiteDatabase database, Logger logger) {
        logger.info(TAG, "migrateChatParticipantsData -> moving data...");

        // Pairs missing a chat or a user are deleted, and a missing role becomes 1 before
        // grouping, so max counts it as 1.
        String sql = "delete from chats_participants where user_id is null or chat_id is null";
        database.execSQL(sql);

        sql = "update chats_participants set user_role = 1 where user_role is null";
        database.execSQL(sql);

        // Grouping by chat and user turns duplicate memberships into one row that fits the
        // composite primary key and keeps the highest role; roles 1 and 2 for the same pair become
        // a single row with role 2.
        sql = "insert into chat_participants" +
                "(chat_id,participant_id,participant_role) " +
                    "select " +
                    "chat_id," +
                    "user_id," +
                    "max(user_role) " +
                "from chats_participants " +
                "group by chat_id,user_id";

        database.execSQL(sql);

        logger.info(TAG, "migrateChatParticipantsData -> completed");
    }

    private static void migrateChatMessagesData(SupportSQLiteDatabase database, Logger logger) {
        logger.info(TAG, "migrateChatMessagesData -> moving data...");

        // Messages missing any of these six values are deleted, since the copy has no substitute
        // for them; is_viewed, user_info_action and message_timestamp get defaults below instead.
        String sql = "delete from chat_messages where chat_id is null or status is null or type is null" +
                " or xml is null or hashcode is null or date_created is null";
        database.execSQL(sql);

        sql = "update chat_messages set is_viewed = 1 where is_viewed is null";
        database.execSQL(sql);

        sql = "update chat_messages set user_info_action = -1 where user_info_action is null";
        database.execSQL(sql);

        // A missing message_timestamp falls back to date_created, so received equals created for
        // those rows.
        sql = "update chat_messages set message_timestamp = date_created where message_timestamp is null";
        database.execSQL(sql);

        // Old columns are renamed on the way: type becomes message_type, status delivery_state,
        // user_id sender_id, sender sender_name, xml raw_message, hashcode message_hash,
        // date_created created and message_timestamp received. id is not copied, so every migrated
        // message gets a fresh autoincrement id.
        sql = "insert into tmp_chat_messages" +
                "(chat_id,chat_message,message_type,delivery_state,sender_id,sender_name," +
                "is_viewed,media_url,media_name,media_mime_type,user_info_action," +
                "user_info_call_started,user_info_call_duration,raw_message,message_hash," +
                "created,received) " +
                    "select " +
                    "chat_id," +
                    "chat_message," +
                    "type," +
                    "status," +
                    "user_id," +
                    "sender," +
                    "is_viewed," +
                    "media_url," +
                    "media_name," +
                    "media_mime_type," +
                    "user_info_action," +
                    "user_info_started," +
                    "user_info_duration," +
                    "xml," +
                    "hashcode," +
                    "date_created," +
                    "message_timestamp " +
                "from chat_messages";

        database.execSQL(sql);
        logger.info(TAG, "migrateChatMessagesData -> completed");
    }
}
