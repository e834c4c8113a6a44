/*
 * Tests NewChatActivity under Robolectric, reached as a user would: the add button of
 * ChatHistoryActivity starts it, and that same intent is used to build the activity. search types
 * a query and then runs the chat service's pending work so the directory's SOAP reply
 * (GetDirectGroups or GetDirectUsers) can reach the list. tap finds an on-screen row by its
 * matched-name text and clicks a view inside it. One test picks two groups and checks the stored
 * chat, its generated name and the MESSAGE bodies reaching two peers. The other checks that an
 * existing one-to-one chat is reopened and nothing is sent.
 */
package com.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.chat.ChatRepository;
import com.chat.model.Conversation;
import com.framework.core.SwnDirect;
import com.obmerex.nmdirect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new chat, opened from the chat history's add button, with contacts found in the directory. */
@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest extends ChatTestBase {
    /**
     * The click waits until the history holds as many chats as getAllAlerts returns. The
     * class-name assert fails the test at once if the add button started some other screen.
     */
    private static NewChatActivity openFromHistory() throws Exception {
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
        await(() -> history.allChats.size() == SwnDirect.getInstance().roomDaoProvider.getAllAlerts().size());
        history.findViewById(R.id.cb_add_chat).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewChatActivity.class, next).setup().get();
    }

    /** Types the search; the directory answers through ChatService. */
    static void search(NewChatActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
        // setQuery with submit false only changes the text. The directory request it sets off is
        // carried out by the chat service work run here, so callers can then assert on the SOAP
        // filter.
        runChatServiceWork();
    }

    /** Taps the row showing this text. */
    static void tap(NewChatActivity activity, String text, int view) throws Exception {
        ListView list = activity.findViewById(R.id.listView);
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must hand the found row out.
        View[] row = new View[1];
        await(() -> {
            // Only visible children are searched. A mismatch writes null, and the loop condition
            // stops at the first match, so row[0] holds that row.
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_matched_name);
                row[0] = text.equals(name.getText().toString()) ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        row[0].findViewById(view).performClick();
    }

    @Test
    public void groupsFoundInTheDirectoryMakeANewChatSentToTheirMembers() throws Exception {
        NewChatActivity activity = openFromHistory();

        // The group radio button sends the search to GetDirectGroups; without it, as in the second
        // test, it goes to GetDirectUsers.
        activity.findViewById(R.id.group_rb).performClick();
        search(activity, "o");
        assertEquals("o", soap.received("GetDirectGroups").get(soap.received("GetDirectGroups").size() - 1).get("filter"));
        // Group rows show their member count in the matched-name view, so the rows are found by "2
        // members" and "1 members". Each pick is waited on until the selected participant count
        // reaches 1, then 2.
        tap(activity, "2 members", R.id.tv_matched_name);
        runChatServiceWork();
        await(() -> activity.adapter.getSelectedParticipants().size() == 1);
        tap(activity, "1 members", R.id.tv_matched_name);
        runChatServiceWork();
        await(() -> activity.adapter.getSelectedParticipants().size() == 2);
        // The chat name field is filled from the selection, not typed.
        assertEquals("Operations, Logistics, Ann Lee", ((TextView) activity.findViewById(R.id.et_chat_name)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_create);

        // Both peers must receive a MESSAGE body containing the chat name before the started chat
        // screen is checked.
        await(() -> bodyWith(bob, "Operations, Logistics, Ann Lee") != null && bodyWith(cy, "Operations, Logistics, Ann Lee") != null);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String chatId = shadowOf(activity).getNextStartedActivity().getStringExtra("key_chat_id");
        Conversation chat = ChatRepository.loadChatById(chatId);
        assertEquals("Operations, Logistics, Ann Lee", chat.name);
        assertEquals(3, chat.participants.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theContactOfAOneToOneChatReopensIt() throws Exception {
        // Bob's MESSAGE count is taken before the test so the last assert shows that reopening
        // sent nothing.
        storeChat("n1", "Ann Lee, Bob Roe", 1, bob());
        int toBob = bob.bodies("MESSAGE").size();
        NewChatActivity activity = openFromHistory();

        search(activity, "Roe");
        assertEquals("Roe", soap.received("GetDirectUsers").get(soap.received("GetDirectUsers").size() - 1).get("filter"));
        tap(activity, "Bob Roe", R.id.tv_matched_name);
        shadowOf(activity).clickMenuItem(R.id.action_create);

        // The started screen must carry the stored chat's id and name, not those of a new chat.
        Intent chatting = shadowOf(activity).getNextStartedActivity();
        assertEquals("n1", chatting.getStringExtra("key_chat_id"));
        assertEquals("Ann Lee, Bob Roe", chatting.getStringExtra("key_chat_name"));
        assertTrue(activity.isFinishing());
        assertEquals(toBob, bob.bodies("MESSAGE").size());
    }
}
