package com.framework.core.db.room;

import android.content.Context;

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
 * Concrete AppDb that creates eight tables, checks an opened database against that same schema,
 * and creates each DAO lazily, at most once per instance.
 */
public final class AppDb_Impl extends AppDb {
  private volatile TableClearer chatDao;

  private volatile AlertDao geoDao;

  private volatile LockboxDao lockboxDao;

  private volatile GeoDao chatParticipantDao;

  private volatile AbstractQueryDao chatUserDao;


  /**
   * Builds the helper from the given configuration, with a callback that holds the DDL, the drop
   * list, the per-open setup and the schema check. Any table or column change must be made in the
   * CREATE statements, the drop list and the matching check block together.
   */
  @Override
  public androidx.k.a.c b(androidx.j.a_2 configuration) {
    // The first string passed after the callback equals the identity hash inserted into
    // room_master_table below. Change both together.
    final androidx.j.g _openCallback = new androidx.j.g(configuration, new androidx.j.g.a_2() {
      @Override
      public void b(androidx.k.a.b_2 _db) {
        // Only the tables use IF NOT EXISTS. The plain CREATE INDEX statements throw if run
        // against a database that already has these indices, so this block expects an empty
        // schema.
        _db.c("CREATE TABLE IF NOT EXISTS `alerts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `sip_id` TEXT, `smi` INTEGER NOT NULL, `transaction_id` INTEGER NOT NULL, `sender` TEXT, `need_vanish` INTEGER NOT NULL, `is_viewed` INTEGER NOT NULL, `subject` TEXT, `message` TEXT, `dial_number` TEXT, `call_duration` TEXT, `call_option_type` TEXT, `timestamp` INTEGER NOT NULL)");
        _db.c("CREATE  INDEX `type_is_viewed_idx` ON `alerts` (`type`, `is_viewed`)");
        _db.c("CREATE  INDEX `sip_id_idx` ON `alerts` (`sip_id`)");
        _db.c("CREATE TABLE IF NOT EXISTS `lockbox_files` (`id` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `geo_nodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `geo_id` INTEGER NOT NULL, `state` INTEGER NOT NULL, `user_state` INTEGER NOT NULL, `action` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `expiry_time` INTEGER NOT NULL, `opt_in_prompt_message` TEXT, `alternative_message` TEXT, `requires_opt_in` INTEGER NOT NULL, `requires_location` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        // UNIQUE is required here: geo_items declares a foreign key to geo_nodes(geo_id), and
        // SQLite rejects foreign keys whose parent columns have no unique index.
        _db.c("CREATE UNIQUE INDEX `geo_node_geo_id_idx` ON `geo_nodes` (`geo_id`)");
        _db.c("CREATE TABLE IF NOT EXISTS `geo_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `geo_id` INTEGER NOT NULL, `transaction_id` INTEGER NOT NULL, `raw_message` TEXT, `call_remote_info` TEXT, `call_sdp` TEXT, FOREIGN KEY(`geo_id`) REFERENCES `geo_nodes`(`geo_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.c("CREATE  INDEX `geo_item_geo_id_idx` ON `geo_items` (`geo_id`)");
        _db.c("CREATE TABLE IF NOT EXISTS `chats` (`chat_id` TEXT NOT NULL, `chat_name` TEXT, `chat_type` INTEGER NOT NULL, `is_locked` INTEGER NOT NULL, `is_favorite` INTEGER NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `unviewed_counter` INTEGER NOT NULL, `channel_sip_endpoint` TEXT, PRIMARY KEY(`chat_id`))");
        _db.c("CREATE  INDEX `updated_idx` ON `chats` (`updated`)");
        _db.c("CREATE  INDEX `unviewed_counter_idx` ON `chats` (`unviewed_counter`)");
        _db.c("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chat_id` TEXT NOT NULL, `chat_message` TEXT, `message_type` INTEGER NOT NULL, `delivery_state` INTEGER NOT NULL, `sender_id` TEXT, `sender_name` TEXT, `is_viewed` INTEGER NOT NULL, `media_url` TEXT, `media_name` TEXT, `media_mime_type` TEXT, `user_info_action` INTEGER NOT NULL, `user_info_call_started` TEXT, `user_info_call_duration` TEXT, `raw_message` TEXT, `message_hash` INTEGER NOT NULL, `created` INTEGER NOT NULL, `received` INTEGER NOT NULL)");
        _db.c("CREATE  INDEX `chat_id_created_idx` ON `chat_messages` (`chat_id`, `created`)");
        _db.c("CREATE  INDEX `message_hash_idx` ON `chat_messages` (`message_hash`)");
        _db.c("CREATE  INDEX `delivery_state_idx` ON `chat_messages` (`delivery_state`)");
        _db.c("CREATE TABLE IF NOT EXISTS `chat_participants` (`chat_id` TEXT NOT NULL, `participant_id` TEXT NOT NULL, `participant_role` INTEGER NOT NULL, PRIMARY KEY(`chat_id`, `participant_id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `chat_users` (`user_id` TEXT NOT NULL, `user_name` TEXT, `sip_user_name` TEXT, PRIMARY KEY(`user_id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row in room_master_table,
        // however often this runs.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0d21b8ad596906ebc27e326956b4222e\")");
      }

      @Override
      public void a(androidx.k.a.b_2 _db) {
        // Indices are dropped along with their tables, so no DROP INDEX statements are needed.
        _db.c("DROP TABLE IF EXISTS `alerts`");
        _db.c("DROP TABLE IF EXISTS `lockbox_files`");
        _db.c("DROP TABLE IF EXISTS `geo_nodes`");
        _db.c("DROP TABLE IF EXISTS `geo_items`");
        _db.c("DROP TABLE IF EXISTS `chats`");
        _db.c("DROP TABLE IF EXISTS `chat_messages`");
        _db.c("DROP TABLE IF EXISTS `chat_participants`");
        _db.c("DROP TABLE IF EXISTS `chat_users`");
      }

      @Override
      public void a() {
        // Walks the registered callbacks without calling them.
        if (AppDb_Impl.this.f != null) {
          for (int _i = 0, _size = AppDb_Impl.this.f.size(); _i < _size; _i++) {
            AppDb_Impl.this.f.get(_i);
          }
        }
      }

      @Override
      public void c(androidx.k.a.b_2 _db) {
        // Stores the connection on the database object before any statement runs on it.
        AppDb_Impl.this.a = _db;
        // SQLite turns foreign keys off for each new connection, so this runs on every open.
        // Without it the geo_items cascade never fires.
        _db.c("PRAGMA foreign_keys = ON");
        initInvalidationTracker(_db);
        if (AppDb_Impl.this.f != null) {
          for (int _i = 0, _size = AppDb_Impl.this.f.size(); _i < _size; _i++) {
            AppDb_Impl.this.f.get(_i);
          }
        }
      }

      // Compares the expected description of each table with the one read from the opened
      // database. The first mismatch throws IllegalStateException, naming the table and entity
      // class and printing both descriptions. Tables after the failing one are not checked.
      @Override
      public void d(androidx.k.a.b_2 _db) {
        // Map capacity equals the column count (14). Every column of the CREATE statement needs an
        // entry, or the comparison fails.
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsAlerts = new HashMap<String, androidx.j.b.b_2.a_2>(14);
        // The boolean matches NOT NULL in the DDL. The number is the column's position in the
        // primary key, with 0 for columns outside it.
        _columnsAlerts.put("id", new androidx.j.b.b_2.a_2("id", "INTEGER", true, 1));
        _columnsAlerts.put("type", new androidx.j.b.b_2.a_2("type", "INTEGER", true, 0));
        _columnsAlerts.put("sip_id", new androidx.j.b.b_2.a_2("sip_id", "TEXT", false, 0));
        _columnsAlerts.put("smi", new androidx.j.b.b_2.a_2("smi", "INTEGER", true, 0));
        _columnsAlerts.put("transaction_id", new androidx.j.b.b_2.a_2("transaction_id", "INTEGER", true, 0));
        _columnsAlerts.put("sender", new androidx.j.b.b_2.a_2("sender", "TEXT", false, 0));
        _columnsAlerts.put("need_vanish", new androidx.j.b.b_2.a_2("need_vanish", "INTEGER", true, 0));
        _columnsAlerts.put("is_viewed", new androidx.j.b.b_2.a_2("is_viewed", "INTEGER", true, 0));
        _columnsAlerts.put("subject", new androidx.j.b.b_2.a_2("subject", "TEXT", false, 0));
        _columnsAlerts.put("message", new androidx.j.b.b_2.a_2("message", "TEXT", false, 0));
        _columnsAlerts.put("dial_number", new androidx.j.b.b_2.a_2("dial_number", "TEXT", false, 0));
        _columnsAlerts.put("call_duration", new androidx.j.b.b_2.a_2("call_duration", "TEXT", false, 0));
        _columnsAlerts.put("call_option_type", new androidx.j.b.b_2.a_2("call_option_type", "TEXT", false, 0));
        _columnsAlerts.put("timestamp", new androidx.j.b.b_2.a_2("timestamp", "INTEGER", true, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysAlerts = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesAlerts = new HashSet<androidx.j.b.b_2.d>(2);
        // Index names, uniqueness and column order must match the CREATE INDEX statements exactly.
        // A type_is_viewed_idx listing is_viewed before type would not compare equal.
        _indicesAlerts.add(new androidx.j.b.b_2.d("type_is_viewed_idx", false, Arrays.asList("type", "is_viewed")));
        _indicesAlerts.add(new androidx.j.b.b_2.d("sip_id_idx", false, Arrays.asList("sip_id")));
        final androidx.j.b.b_2 _infoAlerts = new androidx.j.b.b_2("alerts", _columnsAlerts, _foreignKeysAlerts, _indicesAlerts);
        final androidx.j.b.b_2 _existingAlerts = androidx.j.b.b_2.a(_db, "alerts");
        if (! _infoAlerts.equals(_existingAlerts)) {
          throw new IllegalStateException("Migration didn't properly handle alerts(com.framework.core.db.room.table.AlertItem).\n"
                  + " Expected:\n" + _infoAlerts + "\n"
                  + " Found:\n" + _existingAlerts);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsLockboxFiles = new HashMap<String, androidx.j.b.b_2.a_2>(2);
        _columnsLockboxFiles.put("id", new androidx.j.b.b_2.a_2("id", "TEXT", true, 1));
        _columnsLockboxFiles.put("path", new androidx.j.b.b_2.a_2("path", "TEXT", true, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysLockboxFiles = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesLockboxFiles = new HashSet<androidx.j.b.b_2.d>(0);
        final androidx.j.b.b_2 _infoLockboxFiles = new androidx.j.b.b_2("lockbox_files", _columnsLockboxFiles, _foreignKeysLockboxFiles, _indicesLockboxFiles);
        final androidx.j.b.b_2 _existingLockboxFiles = androidx.j.b.b_2.a(_db, "lockbox_files");
        if (! _infoLockboxFiles.equals(_existingLockboxFiles)) {
          throw new IllegalStateException("Migration didn't properly handle lockbox_files(com.framework.core.db.room.table.LockboxFile).\n"
                  + " Expected:\n" + _infoLockboxFiles + "\n"
                  + " Found:\n" + _existingLockboxFiles);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsGeoNodes = new HashMap<String, androidx.j.b.b_2.a_2>(14);
        _columnsGeoNodes.put("id", new androidx.j.b.b_2.a_2("id", "INTEGER", true, 1));
        _columnsGeoNodes.put("geo_id", new androidx.j.b.b_2.a_2("geo_id", "INTEGER", true, 0));
        _columnsGeoNodes.put("state", new androidx.j.b.b_2.a_2("state", "INTEGER", true, 0));
        _columnsGeoNodes.put("user_state", new androidx.j.b.b_2.a_2("user_state", "INTEGER", true, 0));
        _columnsGeoNodes.put("action", new androidx.j.b.b_2.a_2("action", "INTEGER", true, 0));
        _columnsGeoNodes.put("latitude", new androidx.j.b.b_2.a_2("latitude", "REAL", true, 0));
        _columnsGeoNodes.put("longitude", new androidx.j.b.b_2.a_2("longitude", "REAL", true, 0));
        _columnsGeoNodes.put("radius", new androidx.j.b.b_2.a_2("radius", "REAL", true, 0));
        _columnsGeoNodes.put("expiry_time", new androidx.j.b.b_2.a_2("expiry_time", "INTEGER", true, 0));
        _columnsGeoNodes.put("opt_in_prompt_message", new androidx.j.b.b_2.a_2("opt_in_prompt_message", "TEXT", false, 0));
        _columnsGeoNodes.put("alternative_message", new androidx.j.b.b_2.a_2("alternative_message", "TEXT", false, 0));
        _columnsGeoNodes.put("requires_opt_in", new androidx.j.b.b_2.a_2("requires_opt_in", "INTEGER", true, 0));
        _columnsGeoNodes.put("requires_location", new androidx.j.b.b_2.a_2("requires_location", "INTEGER", true, 0));
        _columnsGeoNodes.put("update_time", new androidx.j.b.b_2.a_2("update_time", "INTEGER", true, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysGeoNodes = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesGeoNodes = new HashSet<androidx.j.b.b_2.d>(1);
        // true mirrors CREATE UNIQUE INDEX for geo_node_geo_id_idx.
        _indicesGeoNodes.add(new androidx.j.b.b_2.d("geo_node_geo_id_idx", true, Arrays.asList("geo_id")));
        final androidx.j.b.b_2 _infoGeoNodes = new androidx.j.b.b_2("geo_nodes", _columnsGeoNodes, _foreignKeysGeoNodes, _indicesGeoNodes);
        final androidx.j.b.b_2 _existingGeoNodes = androidx.j.b.b_2.a(_db, "geo_nodes");
        if (! _infoGeoNodes.equals(_existingGeoNodes)) {
          throw new IllegalStateException("Migration didn't properly handle geo_nodes(com.framework.core.db.room.table.GeoNode).\n"
                  + " Expected:\n" + _infoGeoNodes + "\n"
                  + " Found:\n" + _existingGeoNodes);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsGeoItems = new HashMap<String, androidx.j.b.b_2.a_2>(6);
        _columnsGeoItems.put("id", new androidx.j.b.b_2.a_2("id", "INTEGER", true, 1));
        _columnsGeoItems.put("geo_id", new androidx.j.b.b_2.a_2("geo_id", "INTEGER", true, 0));
        _columnsGeoItems.put("transaction_id", new androidx.j.b.b_2.a_2("transaction_id", "INTEGER", true, 0));
        _columnsGeoItems.put("raw_message", new androidx.j.b.b_2.a_2("raw_message", "TEXT", false, 0));
        _columnsGeoItems.put("call_remote_info", new androidx.j.b.b_2.a_2("call_remote_info", "TEXT", false, 0));
        _columnsGeoItems.put("call_sdp", new androidx.j.b.b_2.a_2("call_sdp", "TEXT", false, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysGeoItems = new HashSet<androidx.j.b.b_2.b_3>(1);
        // CASCADE then NO ACTION correspond to the delete and update actions in the geo_items DDL.
        // The two column lists pair geo_items.geo_id with geo_nodes.geo_id.
        _foreignKeysGeoItems.add(new androidx.j.b.b_2.b_3("geo_nodes", "CASCADE", "NO ACTION",Arrays.asList("geo_id"), Arrays.asList("geo_id")));
        final HashSet<androidx.j.b.b_2.d> _indicesGeoItems = new HashSet<androidx.j.b.b_2.d>(1);
        _indicesGeoItems.add(new androidx.j.b.b_2.d("geo_item_geo_id_idx", false, Arrays.asList("geo_id")));
        final androidx.j.b.b_2 _infoGeoItems = new androidx.j.b.b_2("geo_items", _columnsGeoItems, _foreignKeysGeoItems, _indicesGeoItems);
        final androidx.j.b.b_2 _existingGeoItems = androidx.j.b.b_2.a(_db, "geo_items");
        if (! _infoGeoItems.equals(_existingGeoItems)) {
          throw new IllegalStateException("Migration didn't properly handle geo_items(com.framework.core.db.room.table.GeoItem).\n"
                  + " Expected:\n" + _infoGeoItems + "\n"
                  + " Found:\n" + _existingGeoItems);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsChats = new HashMap<String, androidx.j.b.b_2.a_2>(9);
        _columnsChats.put("chat_id", new androidx.j.b.b_2.a_2("chat_id", "TEXT", true, 1));
        _columnsChats.put("chat_name", new androidx.j.b.b_2.a_2("chat_name", "TEXT", false, 0));
        _columnsChats.put("chat_type", new androidx.j.b.b_2.a_2("chat_type", "INTEGER", true, 0));
        _columnsChats.put("is_locked", new androidx.j.b.b_2.a_2("is_locked", "INTEGER", true, 0));
        _columnsChats.put("is_favorite", new androidx.j.b.b_2.a_2("is_favorite", "INTEGER", true, 0));
        _columnsChats.put("created", new androidx.j.b.b_2.a_2("created", "INTEGER", true, 0));
        _columnsChats.put("updated", new androidx.j.b.b_2.a_2("updated", "INTEGER", true, 0));
        _columnsChats.put("unviewed_counter", new androidx.j.b.b_2.a_2("unviewed_counter", "INTEGER", true, 0));
        _columnsChats.put("channel_sip_endpoint", new androidx.j.b.b_2.a_2("channel_sip_endpoint", "TEXT", false, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysChats = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesChats = new HashSet<androidx.j.b.b_2.d>(2);
        _indicesChats.add(new androidx.j.b.b_2.d("updated_idx", false, Arrays.asList("updated")));
        _indicesChats.add(new androidx.j.b.b_2.d("unviewed_counter_idx", false, Arrays.asList("unviewed_counter")));
        final androidx.j.b.b_2 _infoChats = new androidx.j.b.b_2("chats", _columnsChats, _foreignKeysChats, _indicesChats);
        final androidx.j.b.b_2 _existingChats = androidx.j.b.b_2.a(_db, "chats");
        if (! _infoChats.equals(_existingChats)) {
          throw new IllegalStateException("Migration didn't properly handle chats(com.framework.core.db.room.table.ChatItem).\n"
                  + " Expected:\n" + _infoChats + "\n"
                  + " Found:\n" + _existingChats);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsChatMessages = new HashMap<String, androidx.j.b.b_2.a_2>(18);
        _columnsChatMessages.put("id", new androidx.j.b.b_2.a_2("id", "INTEGER", true, 1));
        _columnsChatMessages.put("chat_id", new androidx.j.b.b_2.a_2("chat_id", "TEXT", true, 0));
        _columnsChatMessages.put("chat_message", new androidx.j.b.b_2.a_2("chat_message", "TEXT", false, 0));
        _columnsChatMessages.put("message_type", new androidx.j.b.b_2.a_2("message_type", "INTEGER", true, 0));
        _columnsChatMessages.put("delivery_state", new androidx.j.b.b_2.a_2("delivery_state", "INTEGER", true, 0));
        _columnsChatMessages.put("sender_id", new androidx.j.b.b_2.a_2("sender_id", "TEXT", false, 0));
        _columnsChatMessages.put("sender_name", new androidx.j.b.b_2.a_2("sender_name", "TEXT", false, 0));
        _columnsChatMessages.put("is_viewed", new androidx.j.b.b_2.a_2("is_viewed", "INTEGER", true, 0));
        _columnsChatMessages.put("media_url", new androidx.j.b.b_2.a_2("media_url", "TEXT", false, 0));
        _columnsChatMessages.put("media_name", new androidx.j.b.b_2.a_2("media_name", "TEXT", false, 0));
        _columnsChatMessages.put("media_mime_type", new androidx.j.b.b_2.a_2("media_mime_type", "TEXT", false, 0));
        _columnsChatMessages.put("user_info_action", new androidx.j.b.b_2.a_2("user_info_action", "INTEGER", true, 0));
        _columnsChatMessages.put("user_info_call_started", new androidx.j.b.b_2.a_2("user_info_call_started", "TEXT", false, 0));
        _columnsChatMessages.put("user_info_call_duration", new androidx.j.b.b_2.a_2("user_info_call_duration", "TEXT", false, 0));
        _columnsChatMessages.put("raw_message", new androidx.j.b.b_2.a_2("raw_message", "TEXT", false, 0));
        _columnsChatMessages.put("message_hash", new androidx.j.b.b_2.a_2("message_hash", "INTEGER", true, 0));
        _columnsChatMessages.put("created", new androidx.j.b.b_2.a_2("created", "INTEGER", true, 0));
        _columnsChatMessages.put("received", new androidx.j.b.b_2.a_2("received", "INTEGER", true, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysChatMessages = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesChatMessages = new HashSet<androidx.j.b.b_2.d>(3);
        _indicesChatMessages.add(new androidx.j.b.b_2.d("chat_id_created_idx", false, Arrays.asList("chat_id", "created")));
        _indicesChatMessages.add(new androidx.j.b.b_2.d("message_hash_idx", false, Arrays.asList("message_hash")));
        _indicesChatMessages.add(new androidx.j.b.b_2.d("delivery_state_idx", false, Arrays.asList("delivery_state")));
        final androidx.j.b.b_2 _infoChatMessages = new androidx.j.b.b_2("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final androidx.j.b.b_2 _existingChatMessages = androidx.j.b.b_2.a(_db, "chat_messages");
        if (! _infoChatMessages.equals(_existingChatMessages)) {
          throw new IllegalStateException("Migration didn't properly handle chat_messages(com.framework.core.db.room.table.ChatMessageItem).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsChatParticipants = new HashMap<String, androidx.j.b.b_2.a_2>(3);
        // The primary key is (chat_id, participant_id), so the positions are 1 and 2, in the order
        // the columns appear in PRIMARY KEY.
        _columnsChatParticipants.put("chat_id", new androidx.j.b.b_2.a_2("chat_id", "TEXT", true, 1));
        _columnsChatParticipants.put("participant_id", new androidx.j.b.b_2.a_2("participant_id", "TEXT", true, 2));
        _columnsChatParticipants.put("participant_role", new androidx.j.b.b_2.a_2("participant_role", "INTEGER", true, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysChatParticipants = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesChatParticipants = new HashSet<androidx.j.b.b_2.d>(0);
        final androidx.j.b.b_2 _infoChatParticipants = new androidx.j.b.b_2("chat_participants", _columnsChatParticipants, _foreignKeysChatParticipants, _indicesChatParticipants);
        final androidx.j.b.b_2 _existingChatParticipants = androidx.j.b.b_2.a(_db, "chat_participants");
        if (! _infoChatParticipants.equals(_existingChatParticipants)) {
          throw new IllegalStateException("Migration didn't properly handle chat_participants(com.framework.core.db.room.table.ChatParticipantItem).\n"
                  + " Expected:\n" + _infoChatParticipants + "\n"
                  + " Found:\n" + _existingChatParticipants);
        }
        final HashMap<String, androidx.j.b.b_2.a_2> _columnsChatUsers = new HashMap<String, androidx.j.b.b_2.a_2>(3);
        _columnsChatUsers.put("user_id", new androidx.j.b.b_2.a_2("user_id", "TEXT", true, 1));
        _columnsChatUsers.put("user_name", new androidx.j.b.b_2.a_2("user_name", "TEXT", false, 0));
        _columnsChatUsers.put("sip_user_name", new androidx.j.b.b_2.a_2("sip_user_name", "TEXT", false, 0));
        final HashSet<androidx.j.b.b_2.b_3> _foreignKeysChatUsers = new HashSet<androidx.j.b.b_2.b_3>(0);
        final HashSet<androidx.j.b.b_2.d> _indicesChatUsers = new HashSet<androidx.j.b.b_2.d>(0);
        final androidx.j.b.b_2 _infoChatUsers = new androidx.j.b.b_2("chat_users", _columnsChatUsers, _foreignKeysChatUsers, _indicesChatUsers);
        final androidx.j.b.b_2 _existingChatUsers = androidx.j.b.b_2.a(_db, "chat_users");
        if (! _infoChatUsers.equals(_existingChatUsers)) {
          throw new IllegalStateException("Migration didn't properly handle chat_users(com.framework.core.db.room.table.ChatUserItem).\n"
                  + " Expected:\n" + _infoChatUsers + "\n"
                  + " Found:\n" + _existingChatUsers);
        }
      }
    }, "0d21b8ad596906ebc27e326956b4222e", "aaa7560da667d5b8794adc328ed1c299");
    final Context _context = configuration.b;
    final androidx.k.a.c.b_2.a_2 _sqliteConfig = new androidx.k.a.c.b_2.a_2(_context);
    // Copies the name from the configuration. The callback set on the next line makes the check
    // that follows always pass.
    _sqliteConfig.b = configuration.c;
    _sqliteConfig.c = _openCallback;
    if (_sqliteConfig.c == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    // Fails when the context taken from the configuration is null.
    if (_sqliteConfig.a == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final androidx.k.a.c.b_2 _config = new androidx.k.a.c.b_2(_sqliteConfig.a, _sqliteConfig.b, _sqliteConfig.c);
    return configuration.a.a(_config);
  }

  @Override
  public androidx.j.c a() {
    // Must name the same eight tables the callback creates and drops. Keep this list in step when
    // a table is added or removed.
    return new androidx.j.c(this, "alerts","lockbox_files","geo_nodes","geo_items","chats","chat_messages","chat_participants","chat_users");
  }

  @Override
  public TableClearer getTableClearer() {
    // Double-checked lazy init. The volatile read skips the lock once the DAO exists. The second
    // check under the lock stops two threads from each building one, so callers always get the
    // same instance.
    if (chatDao != null) {
      return chatDao;
    } else {
      synchronized(this) {
        if(chatDao == null) {
          // The field named chatDao holds an AlertAndGeoClearer, returned as TableClearer.
          chatDao = new AlertAndGeoClearer(this);
        }
        return chatDao;
      }
    }
  }

  @Override
  public AlertDao getAlertDao() {
    if (geoDao != null) {
      return geoDao;
    } else {
      synchronized(this) {
        if(geoDao == null) {
          // The field named geoDao holds the AlertDaoImpl.
          geoDao = new AlertDaoImpl(this);
        }
        return geoDao;
      }
    }
  }

  @Override
  public LockboxDao getGeoNodeDao() {
    if (lockboxDao != null) {
      return lockboxDao;
    } else {
      synchronized(this) {
        if(lockboxDao == null) {
          // getGeoNodeDao returns the LockboxDaoImpl held in lockboxDao.
          lockboxDao = new LockboxDaoImpl(this);
        }
        return lockboxDao;
      }
    }
  }

  @Override
  public GeoDao getGeoStateDao() {
    if (chatParticipantDao != null) {
      return chatParticipantDao;
    } else {
      synchronized(this) {
        if(chatParticipantDao == null) {
          // getGeoStateDao returns the GeoDaoImpl held in chatParticipantDao.
          chatParticipantDao = new GeoDaoImpl(this);
        }
        return chatParticipantDao;
      }
    }
  }

  @Override
  public AbstractQueryDao getContactDao() {
    if (chatUserDao != null) {
      return chatUserDao;
    } else {
      synchronized(this) {
        if(chatUserDao == null) {
          // getContactDao returns the ChatDao held in chatUserDao.
          chatUserDao = new ChatDao(this);
        }
        return chatUserDao;
      }
    }
  }

  // Creates the temporary modification log used by the invalidation tracker, once per tracker.
  private void initInvalidationTracker(androidx.k.a.b_2 _db) {
    final androidx.j.c _tracker = d_4;
    // Locking on the tracker serializes concurrent opens. The temp table is created without IF NOT
    // EXISTS, so a second run on the same connection would throw.
    synchronized (_tracker) {
      // The flag is set only at the end of this block. If any step below throws, it stays false
      // and the next open retries the whole setup.
      if (_tracker.g) {
        return;
      }
      _db.a();
      // The call in the finally block is paired with the call just before try. It runs even when a
      // statement throws, and the call just before finally is reached only when all three
      // statements succeed.
      try {
        // Keeps the temp log table in memory rather than in a temp file.
        _db.c("PRAGMA temp_store = MEMORY;");
        _db.c("PRAGMA recursive_triggers='ON';");
        // AUTOINCREMENT makes version strictly increasing and never reused, so a larger version
        // always means a later change to that table_id.
        _db.c("CREATE TEMP TABLE room_table_modification_log(version INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER)");
        _db.c();
      } finally {
        _db.b();
      }
      _tracker.a(_db);
      // Keeps only the newest row per table_id. For example, rows (1, 0), (2, 0) and (3, 1) as
      // (version, table_id) shrink to versions 2 and 3. The statement is built once and stored on
      // the tracker for later reuse.
      _tracker.h = _db.a("DELETE FROM room_table_modification_log WHERE version NOT IN( SELECT MAX(version) FROM room_table_modification_log GROUP BY table_id)");
      // Set last, so the setup counts as done only after every step above has succeeded.
      _tracker.g = true;
    }
  }
}
