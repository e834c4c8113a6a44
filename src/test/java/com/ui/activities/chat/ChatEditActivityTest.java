/*
 * Checks that editing a stored chat's members on ChatEditActivity and saving does several things:
 * the removed member gets a removal notice, and the remaining and added members get one change
 * message. It then reads the stored members back and checks the result intent returned to the
 * caller. The test uses ChatTestBase's servers, login and await loop. The queued ChatService work
 * must be run before the adapter reports loaded, so the rows to tap exist.
 */
package com.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.chat.ChatRepository;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.testserver.sip.SipStandInServer;
import com.framework.testserver.soap.SoapStandInServer;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing the members of a chat of Ann Lee (the app's user) with Bob and Cy. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditActivityTest extends ChatTestBase {
    @Test
    public void removedAndAddedMembersAreToldByChatMessage() throws Exception {
        // The added member must exist both as a SOAP directory account, so the search can find it,
        // and as SIP peer 4004 with the same password, so it can receive the change message.
        SoapStandInServer.Account dee = soap.addAccount("dee.ray@example.test", "Logistics", "", "4004", "pw-4004");
        dee.firstName = "Dee";
        dee.lastName = "Ray";
        SipStandInServer.Peer deePeer = sip.peer("4004", "pw-4004");
        storeChat("e1", "Ann Lee, Bob Roe, Cy Fox", 0, bob(), cy());
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ChatEditActivity.class).putExtra("extra_chat_id", "e1");
        ChatEditActivity activity = Robolectric.buildActivity(ChatEditActivity.class, edit).setup().get();
        // The members' online states come from the directory first.
        runChatServiceWork();
        // The taps below need the rows, so the test waits until the adapter has its data.
        await(() -> activity.adapter.hasLoaded);

        NewChatActivityTest.tap(activity, "Cy Fox", R.id.iv_delete);
        NewChatActivityTest.search(activity, "Ray");
        NewChatActivityTest.tap(activity, "Dee Ray", R.id.tv_matched_name);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Cy is told he was removed; Bob and Dee get the change as a chat message.
        await(() -> bodyWith(cy, "Ann Lee removed you from chat") != null);
        // One message reports both changes, the addition before the removal.
        String change = "Ann Lee added Dee Ray to the chat. removed Cy Fox from the chat.";
        await(() -> bodyWith(bob, change) != null && bodyWith(deePeer, change) != null);
        List<String> members = new ArrayList<>();
        for (Participant member : ChatRepository.loadChatById("e1").participants) {
            members.add(member.info.sipEndpoint);
        }
        // Sorting with null uses natural order, so the check does not depend on the order the
        // repository returns. Expected: 4001 (the organizer), 4002 kept, 4004 added, and 4003
        // gone.
        members.sort(null);
        assertEquals(List.of("4001", "4002", "4004"), members);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Each result list is checked only at its first element: the added peer 4004 and the
        // removed peer 4003.
        assertEquals("4004", ((ParticipantInfo) result.getParcelableArrayListExtra("key_added_users").get(0)).sipEndpoint);
        assertEquals("4003", ((ParticipantInfo) result.getParcelableArrayListExtra("key_removed_users").get(0)).sipEndpoint);
        assertTrue(activity.isFinishing());
    }
}
