/*
 * Defines the SQLite schema of eight tables for the AppDb Room database and hands out the
 * data-access objects that work on it. createOpenHelper wraps a RoomOpenHelper whose delegate
 * creates, drops, opens and validates the tables, then builds the open helper through the factory
 * carried in the DatabaseConfiguration. Each open stores the database, turns on foreign-key
 * enforcement and starts invalidation tracking over the tables that createInvalidationTracker
 * names. clearAllTables empties those tables in one transaction away from the main thread. Each
 * DAO getter builds its instance at most once, lazily, and passes this database to it.
 */
package com.framework.core.db.room;

import android.content.Context;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.chat.AlertAndGeoClearer;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.db.room.chat.AlertDaoImpl;
import com.framework.core.db.room.chat.ChatDao;
import com.framework.core.db.room.chat.GeoDao;
import com.framework.core.db.room.chat.GeoDaoImpl;
import com.framework.core.db.room.chat.LockboxDao;
import com.framework.core.db.room.chat.LockboxDaoImpl;
import com.framework.core.db.room.chat.TableClearer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Every table name appears in several places: createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables. Adding, removing or renaming a table means editing
 * each of them, and keeping the identity hash in createAllTables equal to the one given to
 * RoomOpenHelper.
 */
public final class AppDb_Impl extends AppDb {
  /**
   * Holds the AlertAndGeoClearer that getTableClearer builds on first use. It is volatile so that
   * the unlocked read in the getter sees a fully built instance.
   */
  private volatile TableClearer chatDao;

  /**
   * Holds the AlertDaoImpl that getAlertDao builds on first use. It is volatile for the same
   * unlocked fast-path read.
   */
  private volatile AlertDao geoDao;

  /**
   * Holds the LockboxDaoImpl that getGeoNodeDao builds on first use.
   */
  private volatile LockboxDao lockboxDao;

  /**
   * Holds the GeoDaoImpl that getGeoStateDao builds on first use.
   */
  private volatile GeoDao chatParticipantDao;

  /**
   * Holds the ChatDao instance that getContactDao builds on first use.
   */
  private volatile AbstractQueryDao chatUserDao;


  /**
   * Room calls this once while setting the database up. The helper it returns does not open the
   * file yet; the delegate below runs when a connection is first opened.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 11 is the schema version. RoomOpenHelper compares it with the file's stored version to
    // decide between creating tables and running migrations. The two strings passed after the
    // delegate are the identity hash and the legacy hash that it checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs for a file with no schema yet. The table statements carry IF NOT EXISTS, but the
        // CREATE INDEX statements do not, so this method expects those indexes to be absent when
        // it runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alerts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `sip_id` TEXT, `smi` INTEGER NOT NULL, `transaction_id` INTEGER NOT NULL, `sender` TEXT, `need_vanish` INTEGER NOT NULL, `is_viewed` INTEGER NOT NULL, `subject` TEXT, `message` TEXT, `dial_number` TEXT, `call_duration` TEXT, `call_option_type` TEXT, `timestamp` INTEGER NOT NULL)");
        // SQLite can use the leading column of a composite index on its own. So this index serves
        // filters on type alone as well as on type together with is_viewed.
        _db.execSQL("CREATE  INDEX `type_is_viewed_idx` ON `alerts` (`type`, `is_viewed`)");
        // The index is not unique, so many alerts may share one sip_id, including NULL.
        _db.execSQL("CREATE  INDEX `sip_id_idx` ON `alerts` (`sip_id`)");
        // The text id is the only key here, so inserting a second row with an existing id
        // conflicts on the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lockbox_files` (`id` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geo_nodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `geo_id` INTEGER NOT NULL, `state` INTEGER NOT NULL, `user_state` INTEGER NOT NULL, `action` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `expiry_time` INTEGER NOT NULL, `opt_in_prompt_message` TEXT, `alternative_message` TEXT, `requires_opt_in` INTEGER NOT NULL, `requires_location` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        // The unique index allows at most one geo_nodes row per geo_id. It also makes geo_id valid
        // as the parent column of the geo_items foreign key, because SQLite requires a referenced
        // column to be unique.
        _db.execSQL("CREATE UNIQUE INDEX `geo_node_geo_id_idx` ON `geo_nodes` (`geo_id`)");
        // Deleting a geo_nodes row also deletes the geo_items rows with the same geo_id, through
        // ON DELETE CASCADE. This happens only on connections with foreign_keys turned on, which
        // onOpen does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geo_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `geo_id` INTEGER NOT NULL, `transaction_id` INTEGER NOT NULL, `raw_message` TEXT, `call_remote_info` TEXT, `call_sdp` TEXT, FOREIGN KEY(`geo_id`) REFERENCES `geo_nodes`(`geo_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This index on the child column lets the cascade and queries by geo_id find child rows
        // without scanning geo_items.
        _db.execSQL("CREATE  INDEX `geo_item_geo_id_idx` ON `geo_items` (`geo_id`)");
        // A chat is keyed by its text chat_id. Unviewed counts and timestamps are stored as plain
        // integers with no constraint tying them to chat_messages.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`chat_id` TEXT NOT NULL, `chat_name` TEXT, `chat_type` INTEGER NOT NULL, `is_locked` INTEGER NOT NULL, `is_favorite` INTEGER NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `unviewed_counter` INTEGER NOT NULL, `channel_sip_endpoint` TEXT, PRIMARY KEY(`chat_id`))");
        _db.execSQL("CREATE  INDEX `updated_idx` ON `chats` (`updated`)");
        _db.execSQL("CREATE  INDEX `unviewed_counter_idx` ON `chats` (`unviewed_counter`)");
        // chat_messages has no foreign key to chats. Removing a chat row leaves its messages in
        // place unless other code deletes them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chat_id` TEXT NOT NULL, `chat_message` TEXT, `message_type` INTEGER NOT NULL, `delivery_state` INTEGER NOT NULL, `sender_id` TEXT, `sender_name` TEXT, `is_viewed` INTEGER NOT NULL, `media_url` TEXT, `media_name` TEXT, `media_mime_type` TEXT, `user_info_action` INTEGER NOT NULL, `user_info_call_started` TEXT, `user_info_call_duration` TEXT, `raw_message` TEXT, `message_hash` INTEGER NOT NULL, `created` INTEGER NOT NULL, `received` INTEGER NOT NULL)");
        // With chat_id leading and created second, one chat's messages can be read in created
        // order from the index alone.
        _db.execSQL("CREATE  INDEX `chat_id_created_idx` ON `chat_messages` (`chat_id`, `created`)");
        _db.execSQL("CREATE  INDEX `message_hash_idx` ON `chat_messages` (`message_hash`)");
        _db.execSQL("CREATE  INDEX `delivery_state_idx` ON `chat_messages` (`delivery_state`)");
        // The composite key lets one participant belong to many chats, but only once per chat.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_participants` (`chat_id` TEXT NOT NULL, `participant_id` TEXT NOT NULL, `participant_role` INTEGER NOT NULL, PRIMARY KEY(`chat_id`, `participant_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_users` (`user_id` TEXT NOT NULL, `user_name` TEXT, `sip_user_name` TEXT, PRIMARY KEY(`user_id`))");
        // Room reads the hash stored here on later opens to confirm the file matches this schema.
        // The value inserted must equal the first hash passed to RoomOpenHelper, or opening an
        // existing file fails the identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0d21b8ad596906ebc27e326956b4222e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table this schema creates. room_master_table stays; createAllTables
        // overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `alerts`");
        _db.execSQL("DROP TABLE IF EXISTS `lockbox_files`");
        _db.execSQL("DROP TABLE IF EXISTS `geo_nodes`");
        _db.execSQL("DROP TABLE IF EXISTS `geo_items`");
        _db.execSQL("DROP TABLE IF EXISTS `chats`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_participants`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_users`");
      }

      // RoomOpenHelper calls this after createAllTables on a new file. mCallbacks can be null when
      // no callbacks were registered, so it is checked before looping.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Hands the new database to each registered callback.
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the callbacks run, so DAOs and callback code can already
        // reach it through this object.
        AppDb_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Starts invalidation tracking on this connection before the user callbacks run. Table
        // changes made from here on can then be reported to observers.
        internalInitInvalidationTracker(_db);
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after migrations. It builds the expected shape of each table, reads the real shape
        // from the file, and throws at the first difference, so a migration that misses a column,
        // type, nullability, index or foreign key stops the open. Column arguments are the name,
        // the declared type, notNull, and the position in the primary key, where 0 means the
        // column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsAlerts = new HashMap<String, TableInfo.Column>(14);
        // id is NOT NULL and holds position 1, since it is the single-column primary key;
        // autoincrement itself is not compared here.
        _columnsAlerts.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAlerts.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        // false means the column may hold NULL, matching a TEXT column with no NOT NULL in
        // createAllTables.
        _columnsAlerts.put("sip_id", new TableInfo.Column("sip_id", "TEXT", false, 0));
        _columnsAlerts.put("smi", new TableInfo.Column("smi", "INTEGER", true, 0));
        _columnsAlerts.put("transaction_id", new TableInfo.Column("transaction_id", "INTEGER", true, 0));
        _columnsAlerts.put("sender", new TableInfo.Column("sender", "TEXT", false, 0));
        _columnsAlerts.put("need_vanish", new TableInfo.Column("need_vanish", "INTEGER", true, 0));
        _columnsAlerts.put("is_viewed", new TableInfo.Column("is_viewed", "INTEGER", true, 0));
        _columnsAlerts.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsAlerts.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsAlerts.put("dial_number", new TableInfo.Column("dial_number", "TEXT", false, 0));
        _columnsAlerts.put("call_duration", new TableInfo.Column("call_duration", "TEXT", false, 0));
        _columnsAlerts.put("call_option_type", new TableInfo.Column("call_option_type", "TEXT", false, 0));
        _columnsAlerts.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // alerts has no foreign keys. The empty expected set must still equal the empty set read
        // from the file.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlerts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlerts = new HashSet<TableInfo.Index>(2);
        // The Index arguments are the name, whether it is unique, and the ordered column list.
        // false matches the plain CREATE INDEX. Making the SQL index unique without changing this
        // line would fail validation.
        _indicesAlerts.add(new TableInfo.Index("type_is_viewed_idx", false, Arrays.asList("type", "is_viewed")));
        _indicesAlerts.add(new TableInfo.Index("sip_id_idx", false, Arrays.asList("sip_id")));
        final TableInfo _infoAlerts = new TableInfo("alerts", _columnsAlerts, _foreignKeysAlerts, _indicesAlerts);
        // TableInfo.read reads columns, foreign keys and indexes from the live file. A table that
        // is missing yields info that cannot equal the expected one.
        final TableInfo _existingAlerts = TableInfo.read(_db, "alerts");
        // Equality covers the table name, columns, foreign keys and indexes. The exception text
        // prints both shapes so the mismatch can be compared by eye.
        if (! _infoAlerts.equals(_existingAlerts)) {
          throw new IllegalStateException("Migration didn't properly handle alerts(com.framework.core.db.room.table.AlertItem).\n"
                  + " Expected:\n" + _infoAlerts + "\n"
                  + " Found:\n" + _existingAlerts);
        }
        final HashMap<String, TableInfo.Column> _columnsLockboxFiles = new HashMap<String, TableInfo.Column>(2);
        // Position 1 matches PRIMARY KEY(`id`) on this text column.
        _columnsLockboxFiles.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsLockboxFiles.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockboxFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockboxFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockboxFiles = new TableInfo("lockbox_files", _columnsLockboxFiles, _foreignKeysLockboxFiles, _indicesLockboxFiles);
        final TableInfo _existingLockboxFiles = TableInfo.read(_db, "lockbox_files");
        if (! _infoLockboxFiles.equals(_existingLockboxFiles)) {
          throw new IllegalStateException("Migration didn't properly handle lockbox_files(com.framework.core.db.room.table.LockboxFile).\n"
                  + " Expected:\n" + _infoLockboxFiles + "\n"
                  + " Found:\n" + _existingLockboxFiles);
        }
        final HashMap<String, TableInfo.Column> _columnsGeoNodes = new HashMap<String, TableInfo.Column>(14);
        _columnsGeoNodes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGeoNodes.put("geo_id", new TableInfo.Column("geo_id", "INTEGER", true, 0));
        _columnsGeoNodes.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsGeoNodes.put("user_state", new TableInfo.Column("user_state", "INTEGER", true, 0));
        _columnsGeoNodes.put("action", new TableInfo.Column("action", "INTEGER", true, 0));
        _columnsGeoNodes.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsGeoNodes.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsGeoNodes.put("radius", new TableInfo.Column("radius", "REAL", true, 0));
        _columnsGeoNodes.put("expiry_time", new TableInfo.Column("expiry_time", "INTEGER", true, 0));
        _columnsGeoNodes.put("opt_in_prompt_message", new TableInfo.Column("opt_in_prompt_message", "TEXT", false, 0));
        _columnsGeoNodes.put("alternative_message", new TableInfo.Column("alternative_message", "TEXT", false, 0));
        _columnsGeoNodes.put("requires_opt_in", new TableInfo.Column("requires_opt_in", "INTEGER", true, 0));
        _columnsGeoNodes.put("requires_location", new TableInfo.Column("requires_location", "INTEGER", true, 0));
        _columnsGeoNodes.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoNodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoNodes = new HashSet<TableInfo.Index>(1);
        // true here matches CREATE UNIQUE INDEX in createAllTables.
        _indicesGeoNodes.add(new TableInfo.Index("geo_node_geo_id_idx", true, Arrays.asList("geo_id")));
        final TableInfo _infoGeoNodes = new TableInfo("geo_nodes", _columnsGeoNodes, _foreignKeysGeoNodes, _indicesGeoNodes);
        final TableInfo _existingGeoNodes = TableInfo.read(_db, "geo_nodes");
        if (! _infoGeoNodes.equals(_existingGeoNodes)) {
          throw new IllegalStateException("Migration didn't properly handle geo_nodes(com.framework.core.db.room.table.GeoNode).\n"
                  + " Expected:\n" + _infoGeoNodes + "\n"
                  + " Found:\n" + _existingGeoNodes);
        }
        final HashMap<String, TableInfo.Column> _columnsGeoItems = new HashMap<String, TableInfo.Column>(6);
        _columnsGeoItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGeoItems.put("geo_id", new TableInfo.Column("geo_id", "INTEGER", true, 0));
        _columnsGeoItems.put("transaction_id", new TableInfo.Column("transaction_id", "INTEGER", true, 0));
        _columnsGeoItems.put("raw_message", new TableInfo.Column("raw_message", "TEXT", false, 0));
        _columnsGeoItems.put("call_remote_info", new TableInfo.Column("call_remote_info", "TEXT", false, 0));
        _columnsGeoItems.put("call_sdp", new TableInfo.Column("call_sdp", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoItems = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, the local columns and the referenced columns. CASCADE and NO ACTION mirror the
        // geo_items CREATE statement.
        _foreignKeysGeoItems.add(new TableInfo.ForeignKey("geo_nodes", "CASCADE", "NO ACTION",Arrays.asList("geo_id"), Arrays.asList("geo_id")));
        final HashSet<TableInfo.Index> _indicesGeoItems = new HashSet<TableInfo.Index>(1);
        _indicesGeoItems.add(new TableInfo.Index("geo_item_geo_id_idx", false, Arrays.asList("geo_id")));
        final TableInfo _infoGeoItems = new TableInfo("geo_items", _columnsGeoItems, _foreignKeysGeoItems, _indicesGeoItems);
        final TableInfo _existingGeoItems = TableInfo.read(_db, "geo_items");
        if (! _infoGeoItems.equals(_existingGeoItems)) {
          throw new IllegalStateException("Migration didn't properly handle geo_items(com.framework.core.db.room.table.GeoItem).\n"
                  + " Expected:\n" + _infoGeoItems + "\n"
                  + " Found:\n" + _existingGeoItems);
        }
        final HashMap<String, TableInfo.Column> _columnsChats = new HashMap<String, TableInfo.Column>(9);
        // chat_id holds position 1 as the text primary key declared by PRIMARY KEY(`chat_id`).
        _columnsChats.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1));
        _columnsChats.put("chat_name", new TableInfo.Column("chat_name", "TEXT", false, 0));
        _columnsChats.put("chat_type", new TableInfo.Column("chat_type", "INTEGER", true, 0));
        _columnsChats.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", true, 0));
        _columnsChats.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0));
        _columnsChats.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsChats.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0));
        _columnsChats.put("unviewed_counter", new TableInfo.Column("unviewed_counter", "INTEGER", true, 0));
        _columnsChats.put("channel_sip_endpoint", new TableInfo.Column("channel_sip_endpoint", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChats = new HashSet<TableInfo.Index>(2);
        _indicesChats.add(new TableInfo.Index("updated_idx", false, Arrays.asList("updated")));
        _indicesChats.add(new TableInfo.Index("unviewed_counter_idx", false, Arrays.asList("unviewed_counter")));
        final TableInfo _infoChats = new TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats);
        final TableInfo _existingChats = TableInfo.read(_db, "chats");
        if (! _infoChats.equals(_existingChats)) {
          throw new IllegalStateException("Migration didn't properly handle chats(com.framework.core.db.room.table.ChatItem).\n"
                  + " Expected:\n" + _infoChats + "\n"
                  + " Found:\n" + _existingChats);
        }
        // The capacity of 18 equals the number of columns put below. A column added to
        // chat_messages must be added here too, or every open after the change throws.
        final HashMap<String, TableInfo.Column> _columnsChatMessages = new HashMap<String, TableInfo.Column>(18);
        _columnsChatMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatMessages.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0));
        _columnsChatMessages.put("chat_message", new TableInfo.Column("chat_message", "TEXT", false, 0));
        _columnsChatMessages.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 0));
        _columnsChatMessages.put("delivery_state", new TableInfo.Column("delivery_state", "INTEGER", true, 0));
        _columnsChatMessages.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0));
        _columnsChatMessages.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0));
        _columnsChatMessages.put("is_viewed", new TableInfo.Column("is_viewed", "INTEGER", true, 0));
        _columnsChatMessages.put("media_url", new TableInfo.Column("media_url", "TEXT", false, 0));
        _columnsChatMessages.put("media_name", new TableInfo.Column("media_name", "TEXT", false, 0));
        _columnsChatMessages.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0));
        _columnsChatMessages.put("user_info_action", new TableInfo.Column("user_info_action", "INTEGER", true, 0));
        _columnsChatMessages.put("user_info_call_started", new TableInfo.Column("user_info_call_started", "TEXT", false, 0));
        _columnsChatMessages.put("user_info_call_duration", new TableInfo.Column("user_info_call_duration", "TEXT", false, 0));
        _columnsChatMessages.put("raw_message", new TableInfo.Column("raw_message", "TEXT", false, 0));
        _columnsChatMessages.put("message_hash", new TableInfo.Column("message_hash", "INTEGER", true, 0));
        _columnsChatMessages.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsChatMessages.put("received", new TableInfo.Column("received", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessages = new HashSet<TableInfo.Index>(3);
        _indicesChatMessages.add(new TableInfo.Index("chat_id_created_idx", false, Arrays.asList("chat_id", "created")));
        _indicesChatMessages.add(new TableInfo.Index("message_hash_idx", false, Arrays.asList("message_hash")));
        _indicesChatMessages.add(new TableInfo.Index("delivery_state_idx", false, Arrays.asList("delivery_state")));
        final TableInfo _infoChatMessages = new TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final TableInfo _existingChatMessages = TableInfo.read(_db, "chat_messages");
        if (! _infoChatMessages.equals(_existingChatMessages)) {
          throw new IllegalStateException("Migration didn't properly handle chat_messages(com.framework.core.db.room.table.ChatMessageItem).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsChatParticipants = new HashMap<String, TableInfo.Column>(3);
        // Positions 1 and 2 record the key order. chat_id comes first and participant_id second,
        // so swapping them in PRIMARY KEY(...) would fail validation.
        _columnsChatParticipants.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1));
        _columnsChatParticipants.put("participant_id", new TableInfo.Column("participant_id", "TEXT", true, 2));
        _columnsChatParticipants.put("participant_role", new TableInfo.Column("participant_role", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatParticipants = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatParticipants = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatParticipants = new TableInfo("chat_participants", _columnsChatParticipants, _foreignKeysChatParticipants, _indicesChatParticipants);
        final TableInfo _existingChatParticipants = TableInfo.read(_db, "chat_participants");
        if (! _infoChatParticipants.equals(_existingChatParticipants)) {
          throw new IllegalStateException("Migration didn't properly handle chat_participants(com.framework.core.db.room.table.ChatParticipantItem).\n"
                  + " Expected:\n" + _infoChatParticipants + "\n"
                  + " Found:\n" + _existingChatParticipants);
        }
        final HashMap<String, TableInfo.Column> _columnsChatUsers = new HashMap<String, TableInfo.Column>(3);
        // user_id is the only key column here, so it takes position 1 while the name columns take
        // 0 and may be NULL.
        _columnsChatUsers.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsChatUsers.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsChatUsers.put("sip_user_name", new TableInfo.Column("sip_user_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatUsers = new TableInfo("chat_users", _columnsChatUsers, _foreignKeysChatUsers, _indicesChatUsers);
        final TableInfo _existingChatUsers = TableInfo.read(_db, "chat_users");
        if (! _infoChatUsers.equals(_existingChatUsers)) {
          throw new IllegalStateException("Migration didn't properly handle chat_users(com.framework.core.db.room.table.ChatUserItem).\n"
                  + " Expected:\n" + _infoChatUsers + "\n"
                  + " Found:\n" + _existingChatUsers);
        }
      }
    }, "0d21b8ad596906ebc27e326956b4222e", "aaa7560da667d5b8794adc328ed1c299");
    // With the delegate built, the SQLite configuration is assembled from the context, the
    // database name and this callback.
    final Context _context = configuration.context;
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    // These checks throw IllegalArgumentException before build, so no configuration is made
    // without a callback or a context.
    if (_openCallback == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _config = _sqliteConfig.build();
    // Which open helper is returned depends on the factory supplied in the DatabaseConfiguration;
    // this class does not pick one.
    return configuration.sqliteOpenHelperFactory.create(_config);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The tracker only watches the tables named here, so a new table left out of this list would
    // not notify observers when it changes.
    return new InvalidationTracker(this, "alerts","lockbox_files","geo_nodes","geo_items","chats","chat_messages","chat_participants","chat_users");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the Room configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // geo_nodes is cleared before geo_items. With foreign keys on, the cascade already removes
      // the child rows, and the later DELETE on geo_items finds none left.
      for (String _table : new String[] {"alerts","lockbox_files","geo_nodes","geo_items","chats","chat_messages","chat_participants","chat_users"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // endTransaction commits only if this line was reached. If any DELETE throws, finally rolls
      // back and every table keeps its rows.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  /**
   * Double-checked locking on this. The first null check avoids the lock once the instance exists,
   * and the second check, made inside the lock, stops two racing threads from each building one.
   * The result is an AlertAndGeoClearer.
   */
  @Override
  public TableClearer getTableClearer() {
    if (chatDao != null) {
      return chatDao;
    } else {
      synchronized(this) {
        if(chatDao == null) {
          chatDao = new AlertAndGeoClearer(this);
        }
        return chatDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getTableClearer, locking on this; yields an AlertDaoImpl.
   */
  @Override
  public AlertDao getAlertDao() {
    if (geoDao != null) {
      return geoDao;
    } else {
      synchronized(this) {
        if(geoDao == null) {
          geoDao = new AlertDaoImpl(this);
        }
        return geoDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern; despite the method name it yields a LockboxDaoImpl typed as
   * LockboxDao.
   */
  @Override
  public LockboxDao getGeoNodeDao() {
    if (lockboxDao != null) {
      return lockboxDao;
    } else {
      synchronized(this) {
        if(lockboxDao == null) {
          lockboxDao = new LockboxDaoImpl(this);
        }
        return lockboxDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern; yields a GeoDaoImpl.
   */
  @Override
  public GeoDao getGeoStateDao() {
    if (chatParticipantDao != null) {
      return chatParticipantDao;
    } else {
      synchronized(this) {
        if(chatParticipantDao == null) {
          chatParticipantDao = new GeoDaoImpl(this);
        }
        return chatParticipantDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern; yields a ChatDao typed as AbstractQueryDao.
   */
  @Override
  public AbstractQueryDao getContactDao() {
    if (chatUserDao != null) {
      return chatUserDao;
    } else {
      synchronized(this) {
        if(chatUserDao == null) {
          chatUserDao = new ChatDao(this);
        }
        return chatUserDao;
      }
    }
  }

}
