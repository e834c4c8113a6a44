/*
 * Opens AppDb the way the app does, with the SQLCipher helper factory and the migrations from 3 to
 * 11, and checks two paths. One builds a version 10 file by running the earlier migrations over a
 * legacy table and fills it with rows. Room's open then runs Migration10To11, and the test reads
 * the moved rows through the DAOs. The other creates a fresh database, stores a chat, a chat
 * message and an alert, then reads, marks and deletes them while recording which Room callbacks
 * fire.
 */
package com.framework.core.db.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.db.room.migrations.Migration10To11;
import com.framework.core.db.room.migrations.Migration3To4;
import com.framework.core.db.room.migrations.Migration4To5;
import com.framework.core.db.room.migrations.Migration5To6;
import com.framework.core.db.room.migrations.Migration6To7;
import com.framework.core.db.room.migrations.Migration7To8;
import com.framework.core.db.room.migrations.Migration8To9;
import com.framework.core.db.room.migrations.Migration9To10;
import com.framework.core.db.room.models.Chat;
import com.framework.core.db.sqlcipher.HelperFactory;
import com.framework.core.logging.NoOpLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's database as DatabaseModule opens it: Room over HelperFactory (the SQLCipher open
 * helper), with the migration list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDbTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AppDb open(String name, RoomDatabase.Callback callback) {
        // Migration10To11 is given a logger that discards output. allowMainThreadQueries lets the
        // DAO calls run on the test thread, which under Robolectric is the main thread, where Room
        // otherwise throws.
        RoomDatabase.Builder<AppDb> builder = Room.databaseBuilder(app, AppDb.class, name)
                .addMigrations(new Migration3To4(), new Migration4To5(), new Migration5To6(), new Migration6To7(),
                        new Migration7To8(), new Migration8To9(), new Migration9To10(), new Migration10To11(new NoOpLogger()))
                .allowMainThreadQueries()
                .openHelperFactory(new HelperFactory("secret".toCharArray()));
        // callback may be null, in which case none is added.
        if (callback != null) {
            builder.addCallback(callback);
        }
        return builder.build();
    }

    /** A version 3 file (the legacy message table only), brought to 10 by the app's migrations. */
    private void writeVersion10File(String name) {
        // Written with the plain framework helper at version 10, so the Room open that follows
        // sees version 10 and needs only Migration10To11.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(app).name(name).callback(new SupportSQLiteOpenHelper.Callback(10) {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        // The legacy table: an autoincrement key swn_id plus 21 untyped columns c1
                        // to c21, as the loop runs i from 1 to 21.
                        StringBuilder columns = new StringBuilder("swn_id integer primary key autoincrement");
                        for (int i = 1; i < 22; i++) {
                            columns.append(", c").append(i);
                        }
                        db.execSQL("create table swndirect_messages (" + columns + ")");
                        // Running 3→4 through 9→10 inside onCreate gives the new file the version
                        // 10 schema. The inserts below rely on the sip_message_id and
                        // message_timestamp columns and on the participants, chats,
                        // chats_participants and chat_messages tables existing after these
                        // migrations.
                        for (Migration migration : new Migration[]{new Migration3To4(), new Migration4To5(), new Migration5To6(),
                                new Migration6To7(), new Migration7To8(), new Migration8To9(), new Migration9To10()}) {
                            migration.migrate(db);
                        }
                    }

                    @Override
                    public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        // An express message (smi 7, transaction "42"), and a row of another kind that stays behind
        db.execSQL("insert into swndirect_messages (c1, c4, c10, c13, c15, c16, c18, c19, c21, sip_message_id, message_timestamp)"
                + " values ('Express Message', 'Hello', 'Dispatch', 1, '42', '<p>Body</p>', 'Fire drill', 1, 7, 'sip-1', 1000)");
        db.execSQL("insert into swndirect_messages (c1, c15, c21) values ('Note', '43', 8)");
        db.execSQL("insert into participants (name, sip_name, user_id) values ('Ann Lee', 'ann', 'sip:ann@example')");
        db.execSQL("insert into chats (chat_id, name, date_created, is_locked, new_messages_count) values ('c1', 'Team', 500, 0, 2)");
        db.execSQL("insert into chats_participants (chat_id, user_id, user_role) values ('c1', 'sip:ann@example', 2)");
        db.execSQL("insert into chat_messages (chat_message, date_created, chat_id, user_id, status, type, sender, xml, hashcode)"
                + " values ('hi', 600, 'c1', 'sip:ann@example', 1, 0, 'Ann Lee', '<chatItem/>', 99)");
        // Closed before Room opens the same file by name.
        helper.close();
    }

    @Test
    public void migration10To11MovesTheRowsIntoTheVersion11Tables() {
        writeVersion10File("v10.db");
        AppDb db = open("v10.db", null);

        // Only the c21 = 7 row arrives. The asserts trace each legacy value into its new field:
        // sip_message_id 'sip-1' into chatId, c21 7 into dateCreated, and c15 '42' into
        // messageTimestamp as a number. Likewise c4 'Hello' goes into sipMessageId and
        // message_timestamp 1000 into sentDate.
        List<com.framework.core.db.room.models.ChatMessage> alerts = db.getAlertDao().findAll();
        assertEquals(1, alerts.size());
        assertEquals("sip-1", alerts.get(0).chatId);
        assertEquals(7, alerts.get(0).dateCreated);
        assertEquals(42, alerts.get(0).messageTimestamp);
        assertEquals("Hello", alerts.get(0).sipMessageId);
        assertEquals(1000, alerts.get(0).sentDate.getTime());

        AbstractQueryDao chats = db.getContactDao();
        // The chat keeps its name, date_created 500 becomes updated, and new_messages_count 2
        // becomes unviewedCounter. The participant's role 2 and the message's hashcode 99 and
        // date_created 600 carry over the same way.
        Chat chat = chats.findAlertById("c1");
        assertEquals("Team", chat.chatName);
        assertEquals(500, chat.updated.getTime());
        assertEquals(2, chat.unviewedCounter);
        assertEquals("Ann Lee", chats.findUserById("sip:ann@example").userName);
        assertEquals(2, chats.getParticipants("c1").get(0).role);
        List<ChatMessage> messages = chats.getChatsByName("c1");
        assertEquals(1, messages.size());
        assertEquals("hi", messages.get(0).chatMessage);
        assertEquals(99, messages.get(0).messageHash);
        assertEquals(600, messages.get(0).received.getTime());
        db.close();
    }

    @Test
    public void daosStoreAndReadBackAChatAMessageAndAnAlert() {
        List<String> callbacks = new ArrayList<>();
        // Records each Room callback so the test can check what a fresh file goes through.
        AppDb db = open("fresh.db", new RoomDatabase.Callback() {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase database) {
                callbacks.add("create");
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase database) {
                callbacks.add("open");
            }
        });
        AbstractQueryDao chats = db.getContactDao();

        Chat chat = new Chat();
        chat.chatId = "c2";
        chat.chatName = "Ops";
        chat.created = new Date(10);
        chat.updated = new Date(20);
        // On the contact DAO, insertAlert stores a Chat and insertChat stores a ChatMessage;
        // insertChat returns the row id compared below.
        chats.insertAlert(chat);
        ChatMessage message = new ChatMessage();
        message.chatId = "c2";
        message.chatMessage = "on my way";
        message.messageHash = 5;
        message.created = new Date(30);
        message.received = new Date(40);
        long messageId = chats.insertChat(message);

        com.framework.core.db.room.models.ChatMessage alert = new com.framework.core.db.room.models.ChatMessage();
        alert.chatId = "sip-2";
        alert.sipMessageId = "Subject";
        alert.sentDate = new Date(50);
        AlertDao alerts = db.getAlertDao();
        long alertId = alerts.insert(alert);

        assertEquals("Ops", chats.findAlertById("c2").chatName);
        // getChatsByType(5) finds the message by the value 5, which only messageHash holds here.
        assertEquals(messageId, chats.getChatsByType(5).get(0).id);
        assertEquals("on my way", chats.getChatsByName("c2").get(0).chatMessage);
        assertEquals("Subject", alerts.findById(alertId).sipMessageId);
        // findBySipIdSince keeps only rows sent strictly after the bound: sentDate 50 is found
        // with 49 and not with 50.
        assertEquals(1, alerts.findBySipIdSince("sip-2", 49).size());
        assertTrue(alerts.findBySipIdSince("sip-2", 50).isEmpty());
        // Marked once: the second mark finds nothing left to change
        assertEquals(1, alerts.markViewed(alertId));
        assertEquals(0, alerts.markViewed(alertId));
        assertTrue(alerts.findById(alertId).isSent);
        // deleteById returns the number of rows removed, 1 here, after which findById returns
        // null.
        assertEquals(1, alerts.deleteById(alertId));
        assertNull(alerts.findById(alertId));
        // A new file gets onCreate once and then onOpen, and neither fires again during the test.
        assertEquals(List.of("create", "open"), callbacks);
        db.close();
        assertFalse(db.isOpen());
    }
}
