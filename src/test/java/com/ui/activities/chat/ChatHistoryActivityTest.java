/*
 * Drives ChatHistoryActivity over chats written to the Room DAO by ChatTestBase.store. Each tab's
 * ListView is reached through the ViewPager's ChatPagerAdapter, and the tests compare the chat ids
 * of its ChatHistoryView items. The tests cover several things: favourites listed first, then
 * ordering by last activity; the unread, favourites and read filter checkboxes; the tab badge; a
 * swipe-opened delete with confirmation; and a list of 32 chats sharing one creation date. Counts
 * are awaited because the lists fill asynchronously, while filter clicks are checked right after
 * the click.
 */
package com.ui.activities.chat;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.chat.history.ChatHistoryView;
import com.chat.model.Conversation;
import com.framework.core.SwnDirect;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat history: a chats tab and a channels tab over the stored chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryActivityTest extends ChatTestBase {
    /** The list of one tab (0 chats, 1 channels). */
    private static ListView list(ChatHistoryActivity activity, int tab) {
        // Looked up afresh on each call rather than kept, so every await sees the tab's current
        // list and adapter.
        ChatPagerAdapter pages = (ChatPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        return pages.getItem(tab).getView().findViewById(R.id.chat_listview);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to ChatHistoryView, so the adapter must hold only those.
            ids.add(((ChatHistoryView) list.getAdapter().getItem(i)).chatId);
        }
        return ids;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the last argument is a meta
        // state of 0. The event goes to the ListView, not the row, so the list's own touch
        // handling sees the gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void storedChatsAndChannelsAreListedFilteredAndSwipeDeleted() throws Exception {
        Conversation withBob = chat("h1", "Ann Lee, Bob Roe", 1, bob());
        // Two unread messages give the badge text "2", and they make this chat the only one the
        // unread filter keeps.
        withBob.unreadCount = 2;
        store(withBob);
        Conversation withCy = chat("h2", "Ann Lee, Cy Fox", 1, cy());
        // Marking the chat archived makes it the favourite, which is why it is listed before the
        // chat stored earlier.
        withCy.archived = true;
        store(withCy);
        ChatHistoryActivity activity = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
        ListView chats = list(activity, 0);

        // The favourite first; the channel the server listed in its own tab; the unread count on the tab.
        await(() -> chats.getAdapter().getCount() == 2 && list(activity, 1).getAdapter().getCount() == 1);
        assertEquals(List.of("h2", "h1"), ids(chats));
        assertEquals(List.of("CH-1"), ids(list(activity, 1)));
        TextView badge = activity.findViewById(R.id.chat_history_tab_badge);
        assertEquals("2", badge.getText().toString());

        // The expected lists show one filter at a time. Unread leaves h1, favourites leaves h2,
        // and read also leaves h2, which has no unread count. A second click on read returns both
        // chats in favourite-first order.
        activity.findViewById(R.id.cb_unread).performClick();
        assertEquals(List.of("h1"), ids(chats));
        activity.findViewById(R.id.cb_favorites).performClick();
        assertEquals(List.of("h2"), ids(chats));
        activity.findViewById(R.id.cb_read).performClick();
        assertEquals(List.of("h2"), ids(chats));
        activity.findViewById(R.id.cb_read).performClick();
        assertEquals(List.of("h2", "h1"), ids(chats));

        // A swipe to the left opens Bob's row; its delete, confirmed, deletes the chat.
        View row = chats.getChildAt(1);
        // Vertical middle of the row. The drag runs from 10 px inside the right edge, through the
        // middle, to 10 px from the left: a leftward swipe.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(chats, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
        touch(chats, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y);
        touch(chats, MotionEvent.ACTION_UP, 10, y);
        // The row's delete button, reached after the swipe; the dialog's positive button confirms
        // it.
        row.findViewById(R.id.row_b_action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the list updates after the delete
        await(() -> SwnDirect.getInstance().roomDaoProvider.findAlertById("h1") == null && ids(chats).equals(List.of("h2")));
    }

    @Test
    public void manyChatsOfOneDateAreListedFavouritesFirst() throws Exception {
        // Chats the user created all have the same date; with 32 or more, a sort that is not
        // consistent for equal dates throws, and the update of the list and the tabs stops.
        for (int i = 0; i < 32; i++) {
            Conversation chat = chat("d" + i, "chat " + i, 0, bob(), cy());
            // All 32 chats share one createdAt, which the sort must order consistently.
            chat.createdAt = 1000;
            // Multiples of 3 from 0 to 30 make 11 favourites: 0, 3, …, 30.
            chat.archived = i % 3 == 0;
            store(chat);
        }
        ChatHistoryActivity activity = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();

        ListView chats = list(activity, 0);
        await(() -> chats.getAdapter().getCount() == 32 && list(activity, 1).getAdapter().getCount() == 1);
        for (int i = 0; i < 32; i++) {
            // The first 11 rows must be the favourites and the remaining 21 must not, so the
            // favourites are grouped at the top.
            assertEquals(i < 11, ((ChatHistoryView) chats.getAdapter().getItem(i)).favorite);
        }
    }

    @Test
    public void chatsAreListedByTheirLastActivityNotTheirCreation() throws Exception {
        Conversation older = chat("t1", "Ann Lee, Bob Roe", 0, bob());
        older.createdAt = 1000;
        // The creation order (1000 before 5000) and the last-activity order (9000 after 6000) are
        // opposite, so the expected order shows which one the list uses.
        older.lastActivity = 9000;
        store(older);
        Conversation newer = chat("t2", "Ann Lee, Cy Fox", 0, cy());
        newer.createdAt = 5000;
        newer.lastActivity = 6000;
        store(newer);
        ChatHistoryActivity activity = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();

        ListView chats = list(activity, 0);
        await(() -> chats.getAdapter().getCount() == 2);
        assertEquals(List.of("t1", "t2"), ids(chats));
        // dateUpdated carries lastActivity, not createdAt.
        assertEquals(9000, ((ChatHistoryView) chats.getAdapter().getItem(0)).dateUpdated);
        assertEquals(6000, ((ChatHistoryView) chats.getAdapter().getItem(1)).dateUpdated);
    }
}
