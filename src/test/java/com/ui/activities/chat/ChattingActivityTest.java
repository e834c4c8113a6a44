/*
 * Exercises ChattingActivity end to end against the SIP and SOAP servers from ChatTestBase. It
 * covers sending text to each member, receiving a peer's messages and marking them read, uploading
 * a picked image, and chat calls that reopen the chat screen. Each test stores its chat through
 * the DAO, opens the screen through open or opened, then waits on what the peers received or what
 * the DAO holds. The screens list records every opened controller so pauseScreens can pause them
 * after the test. Tests that start calls first give the ActivityManager one app task, as the
 * screen reopens chats in the app's task.
 */
package com.ui.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.ChatItemParser;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.StatusInfo;
import com.framework.core.SwnDirect;
import com.framework.core.call.state.CallState;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.entity.ChatMessage;
import com.obmerex.nmdirect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

/** The chat screen of a chat of Ann Lee (the app's user) with Bob and Cy. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest extends ChatTestBase {
    /** The screens a test opened; each is paused after it, as a screen is when the user leaves it. */
    private final List<ActivityController<ChattingActivity>> screens = new ArrayList<>();

    /**
     * The screen finds its chat by the id extra and is given the name extra; setup() carries it
     * through create, start and resume.
     */
    private ChattingActivity open(Conversation chat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("key_chat_id", chat.id).putExtra("key_chat_name", chat.name);
        return opened(Robolectric.buildActivity(ChattingActivity.class, intent).setup()).get();
    }

    /**
     * Records the controller before returning it, so pauseScreens also reaches screens built with
     * extra extras.
     */
    private ActivityController<ChattingActivity> opened(ActivityController<ChattingActivity> screen) {
        screens.add(screen);
        return screen;
    }

    /** A resumed screen follows the app's chat events, so one left open would reload its chat into the next test's screen. */
    @After
    public void pauseScreens() {
        // Pauses in the order the screens were opened, including a recreated controller.
        for (ActivityController<ChattingActivity> screen : screens) {
            screen.pause();
        }
    }

    @Test
    public void textGoesToEachParticipantAndIsStoredAsSent() throws Exception {
        Conversation chat = storeChat("c1", "Ann Lee, Bob Roe, Cy Fox", 0, bob(), cy());
        ChattingActivity activity = open(chat);

        ((EditText) activity.findViewById(R.id.chatting_message_input)).setText("hello all");
        activity.findViewById(R.id.chatting_btn_send).performClick();

        // The text must reach both peers inside a message element of the chat XML.
        await(() -> bodyWith(bob, "<message>hello all</message>") != null && bodyWith(cy, "<message>hello all</message>") != null);
        assertTrue(bodyWith(bob, "hello all").contains("<chatItem>"));
        // Both peers receive the same body, so one message goes to each participant rather than a
        // per-peer variant.
        assertEquals(bodyWith(bob, "hello all"), bodyWith(cy, "hello all"));
        // The copy sent to the organizer (this user) comes back and marks the message SENT.
        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        // Exactly one stored row is expected, so the returning copy updates the sent message
        // instead of adding a second one.
        await(() -> {
            List<ChatMessage> stored = dao.getChatsByName("c1");
            return stored.size() == 1 && stored.get(0).deliveryState == Chat.MessageStatus.SENT.ordinal();
        });
        assertEquals("hello all", dao.getChatsByName("c1").get(0).chatMessage);
    }

    @Test
    public void messagesFromBobAreStoredShownAndReadOnScreen() throws Exception {
        // An incoming chat item built as a peer would send it: ChatItemParser.toXml serializes it,
        // and the bob peer delivers it as a SIP MESSAGE to the user's endpoint 4001.
        Chat incoming = new Chat();
        incoming.conversation = storeChat("c2", "Ann Lee, Bob Roe, Cy Fox", 0, bob(), cy());
        incoming.body = "hi Ann";
        incoming.timestamp = System.currentTimeMillis();
        incoming.sender = bob();
        incoming.error = new StatusInfo(0);
        bob.message("4001", ChatItemParser.toXml(incoming));

        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        // The screen is not open yet, so the message is stored unread and the chat's counter is 1.
        await(() -> dao.getChatsByName("c2").size() == 1);
        ChatMessage stored = dao.getChatsByName("c2").get(0);
        assertEquals("hi Ann", stored.chatMessage);
        assertEquals("4002", stored.senderId);
        assertEquals(Chat.MessageStatus.RECEIVED.ordinal(), stored.deliveryState);
        assertEquals(1, dao.findAlertById("c2").unviewedCounter);

        // Opening the chat for the stored conversation loads the message from the DAO into the
        // recycler.
        ChattingActivity activity = open(incoming.conversation);
        RecyclerView list = activity.findViewById(R.id.chatting_recycler);
        await(() -> list.getAdapter().getItemCount() == 1);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        assertEquals("hi Ann", adapter.getItem(0).preview);
        assertEquals("Bob Roe", adapter.getItem(0).title);
        assertFalse(adapter.getItem(0).pinned);
        // Shown on screen, the message is marked read and the chat's unread count drops.
        await(() -> dao.findAlertById("c2").unviewedCounter == 0);
        assertTrue(dao.getChatsByName("c2").get(0).isViewed);

        // Two in a row while the chat is shown: each plays the notification sound, and both are stored and shown.
        for (String body : List.of("are you there?", "call me")) {
            incoming.body = body;
            // Each repeat moves the timestamp on by 1000, so the two new messages are 1000 and
            // 2000 after the first and are stored as separate rows.
            incoming.timestamp += 1000;
            bob.message("4001", ChatItemParser.toXml(incoming));
        }
        // 1 earlier message plus 2 new ones gives 3 in both the DAO and the list.
        await(() -> dao.getChatsByName("c2").size() == 3 && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPickedImageIsUploadedAndSentAsAMediaMessage() throws Exception {
        Conversation chat = storeChat("c3", "Ann Lee, Bob Roe, Cy Fox", 0, bob(), cy());
        // A 40×30 JPEG written to the cache directory; its file name is what the Upload request
        // must carry.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.jpg");
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ChattingActivity activity = open(chat);

        // Attach, gallery: the gallery hands back the picture; the quality menu opens, "original" is chosen.
        activity.findViewById(R.id.attach_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery request is answered with RESULT_OK and the picture's file Uri, as a gallery
        // would hand it back.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AlertDialog attachMenu = ShadowAlertDialog.getLatestAlertDialog();
        // The quality menu appears asynchronously, so the test waits until the latest dialog is no
        // longer the attach menu.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != attachMenu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // The upload is queued as ChatService work, which under ChatTestBase's enqueuer runs only
        // when handed over here.
        runChatServiceWork();

        // Only the last recorded Upload request is checked, since earlier tests may have uploaded
        // too.
        Map<String, String> upload = soap.received("Upload").get(soap.received("Upload").size() - 1);
        assertEquals("harbour.jpg", upload.get("fileName"));
        // The peers' message bodies carry the download URL of the uploaded file, and the stored
        // media URL must start with it.
        String url = soap.baseUrl() + "/Attachments.aspx?file=";
        await(() -> bodyWith(bob, url) != null && bodyWith(cy, url) != null);
        // The message is stored once, with its media; the progress record of the upload is gone.
        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        await(() -> dao.getChatsByName("c3").size() == 1);
        assertTrue(dao.getChatsByName("c3").get(0).mediaUrl.startsWith(url));
        assertEquals(3, dao.getChatsByName("c3").get(0).messageType);
    }

    @Test
    public void theChatOfAnIncomingChatCallIsTheOneTheCallScreenReopens() throws Exception {
        // The INVITE carries an SDP attribute naming chat c4 and the URL-encoded name that the
        // started intent must carry decoded.
        bob.invite("4001", "a=swnchat:chat=c4;name=Bob%20Roe;joinCall=0\r\n");
        await(() -> SwnDirect.getInstance().launchHelper.callState == CallState.RINGING);

        // The chat screen, as its call UI opens, reopens the call's chat in the app's task.
        ChattingActivity screen = open(storeChat("c5", "Ann Lee, Cy Fox", 1, cy()));
        // startInTask needs an app task on this screen's ActivityManager to start the chat in.
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(ShadowAppTask.newInstance()));
        ChattingActivity.startInTask(screen);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c4", started.getStringExtra("key_chat_id"));
        assertEquals("Bob Roe", started.getStringExtra("key_chat_name"));
        // Ends the ringing call so it does not carry into the next test.
        bob.cancel();
    }

    @Test
    public void placingAChatCallKeepsTheUserInThatChat() throws Exception {
        ChattingActivity screen = open(storeChat("c6", "Ann Lee, Bob Roe, Cy Fox", 0, bob(), cy()));
        // Both the screen's and the application's ActivityManager get a task, as either context
        // may reopen the chat.
        for (Context context : List.of(screen, RuntimeEnvironment.getApplication())) {
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(ShadowAppTask.newInstance()));
        }

        ((View) screen.findViewById(R.id.chat_call_menu_icon).getParent()).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> bob.received("INVITE").size() > 0 && cy.received("INVITE").size() > 0);
        // A one-element array lets the lambda keep the intent it took from the queue.
        Intent[] reopened = new Intent[1];
        await(() -> (reopened[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ChattingActivity.class.getName(), reopened[0].getComponent().getClassName());
        assertEquals("c6", reopened[0].getStringExtra("key_chat_id"));
        assertEquals("Ann Lee, Bob Roe, Cy Fox", reopened[0].getStringExtra("key_chat_name"));
    }

    @Test
    public void recreatingTheScreenOfANewCallPlacesNoSecondCall() throws Exception {
        Conversation chat = storeChat("c7", "Ann Lee, Bob Roe, Cy Fox", 0, bob(), cy());
        // The peers are shared by the whole class, so INVITEs from earlier tests remain; only new
        // ones past this count are counted.
        int invites = bob.received("INVITE").size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("key_chat_id", chat.id).putExtra("key_chat_name", chat.name).putExtra("key_new_call_on_start", true);
        ActivityController<ChattingActivity> screen = opened(Robolectric.buildActivity(ChattingActivity.class, intent).setup());
        for (Context context : List.of(screen.get(), RuntimeEnvironment.getApplication())) {
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(ShadowAppTask.newInstance()));
        }
        // Recreating the screen hands the same intent, with key_new_call_on_start, to a new
        // instance. That new instance then needs its own app task.
        screen.recreate();
        shadowOf((ActivityManager) screen.get().getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(ShadowAppTask.newInstance()));

        await(() -> bob.received("INVITE").size() > invites);
        // Gives a second INVITE 3 s to arrive; the result is ignored because the count is checked
        // next.
        waitFor(() -> bob.received("INVITE").size() > invites + 1, 3000);
        // Exactly one call must come from the first start and the recreated screen together.
        assertEquals(invites + 1, bob.received("INVITE").size());
    }
}
