/*
 * Starts the About screen through the Screens rule and drives its menu drawer list. startAbout
 * sets the event-stream flag and a username before the screen starts. row lays out the recycler
 * view so that a holder exists for the wanted item type, and opened clicks that row and returns
 * the class of the next started activity. The tests check where each entry leads, that the alert
 * and chat badges show counts written to Room from a background thread, and that About shows the
 * user and the version and shares the log through a chooser.
 */
package com.framework.ui.menu.view;

import com.framework.ui.Screens;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.framework.core.SwnDirect;
import com.framework.core.alert2.AlertType;
import com.framework.core.alert2.AlertTypeMapper;
import com.framework.core.db.room.models.Chat;
import com.framework.core.db.room.models.ChatMessage;
import com.framework.ui.about.AboutActivity;
import com.framework.ui.alert.AlertCenterActivity;
import com.framework.ui.lockbox.view.LockboxActivity;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.provisioning.activity.ChangePasswordActivity;
import com.obmerex.nmdirect.R;
import com.ui.activities.SettingsActivity;
import com.ui.activities.chat.ChatHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The menu drawer of a running screen (About): each entry opens its screen, the alert entry shows
 * the unviewed express-message count, and About itself shows the user and version and shares the
 * log.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDrawerTest {
    @Rule
    public final Screens screens = new Screens();


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AboutActivity startAbout() {
        // Both values are set before start because the screen reads them while it builds, and the
        // username then appears in About and in the log subject.
        SwnDirect.getInstance().sessionManager.setBoolean("is_event_stream", true);
        SwnDirect.getInstance().sessionManager.setUsername("ann.lee@example.test");
        AboutActivity about = screens.start(AboutActivity.class);
        idle();
        return about;
    }

    /**
     * Finds the first adapter position holding the type and lays the list out at 600 by 2000
     * pixels, because a list that was never laid out has no view holders. Returns null when the
     * type is absent.
     */
    private static View row(AboutActivity about, MenuItemType type) {
        RecyclerView rows = about.findViewById(R.id.recyclerView);
        MenuAdapter adapter = (MenuAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).type == type) {
                rows.measure(0, 0);
                rows.layout(0, 0, 600, 2000);
                return rows.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    private static String opened(AboutActivity about, MenuItemType type) {
        row(about, type).performClick();
        idle();
        // getNextStartedActivity also consumes the intent, so each call sees only the intent
        // started by its own click.
        Intent next = shadowOf(about).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        AboutActivity about = startAbout();
        assertEquals(AlertCenterActivity.class.getName(), opened(about, MenuItemType.ALERT_CENTER));
        assertEquals(ChatHistoryActivity.class.getName(), opened(about, MenuItemType.CHAT));
        assertEquals(LockboxActivity.class.getName(), opened(about, MenuItemType.LOCKBOX));
        assertEquals(SettingsActivity.class.getName(), opened(about, MenuItemType.SETTINGS));

        // The screen's own entry opens nothing (it only closes the drawer).
        assertNull(opened(about, MenuItemType.ABOUT));

        // Change password asks first.
        row(about, MenuItemType.CHANGE_PASSWORD).performClick();
        idle();
        // The latest dialog is the confirmation, and only its positive button leads on to the
        // change-password screen.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** The badge text of an entry once it reads `expected` (Room's counts arrive from its executor). */
    private String badge(AboutActivity about, MenuItemType type, String expected) throws InterruptedException {
        TextView badge = null;
        // Polls up to 50 times, 100 ms apart, idling the looper each round, until the badge text
        // matches. The assertions after the loop run whether or not it ever matched.
        for (int i = 0; i < 50; i++) {
            idle();
            badge = row(about, type).findViewById(R.id.tvBadge);
            if (expected.contentEquals(badge.getText())) break;
            Thread.sleep(100);
        }
        // The badge's parent must be visible too, so a hidden badge that holds the right text
        // still fails.
        assertEquals(View.VISIBLE, ((View) badge.getParent()).getVisibility());
        return badge.getText().toString();
    }

    @Test
    public void theAlertAndChatEntriesShowTheirCounts() throws Exception {
        AboutActivity about = startAbout();
        ChatMessage unviewed = new ChatMessage();
        // One unviewed express message is what should make the alert center badge read 1.
        unviewed.type = AlertTypeMapper.toCode(AlertType.EXPRESS_MESSAGE);
        unviewed.isViewed = false;
        unviewed.dateCreated = System.currentTimeMillis();
        unviewed.sentDate = new Date();
        Chat chat = new Chat();
        chat.chatId = "CH-1";
        chat.chatName = "Ops";
        chat.created = new Date();
        chat.updated = new Date();
        // The chat's unviewed counter of 2 is what the chat badge is expected to show.
        chat.unviewedCounter = 2;
        // Room refuses queries on the main thread.
        Thread insert = new Thread(() -> {
            SwnDirect.getInstance().cacheManager.repository.alertDao.insert(unviewed);
            SwnDirect.getInstance().roomDaoProvider.insertAlert(chat);
        });
        // join blocks until both rows are written, so polling starts only after the data is in
        // Room.
        insert.start();
        insert.join();

        assertEquals("1", badge(about, MenuItemType.ALERT_CENTER, "1"));
        assertEquals("2", badge(about, MenuItemType.CHAT, "2"));
    }

    @Test
    public void aboutShowsTheUserAndVersionAndSharesTheLog() {
        AboutActivity about = startAbout();
        assertEquals("ann.lee@example.test",
                ((TextView) about.findViewById(R.id.about_swn_direct_id_value)).getText().toString());
        // A fixed expected version, so this assertion fails whenever the shown version name
        // changes.
        assertEquals("4.3.8", ((TextView) about.findViewById(R.id.about_version_value)).getText().toString());

        about.findViewById(R.id.about_btn_send).performClick();
        idle();
        // The send button wraps an ACTION_SEND intent in a chooser, and the inner intent is read
        // back from EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared through a URI whose authority is the app's package name, and the
        // subject ends with the username.
        assertEquals(about.getPackageName(), log.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("ann.lee@example.test"));
    }
}
