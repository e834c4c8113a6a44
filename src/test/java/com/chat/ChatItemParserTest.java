/*
 * Checks the chat message round trip. Each test builds a Chat with fixed values and writes it with
 * ChatItemParser.toXml, then parses that text with ChatMessageParser into a CallMessage.
 * ChatItemParser.fromChatMessage rebuilds a Chat from it, and the test compares fields. The cases
 * cover a plain chat (type 0), a channel (type 2), and a message whose status code is 1 and which
 * has no attachment.
 */
package com.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chat.model.CallInfo2;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.chat.model.StatusInfo;
import com.framework.core.s.c.chat.ChatMessageParser;
import com.framework.core.sip.message.call.CallMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A chat message goes out as the chatItem XML ChatItemParser.toXml writes and comes back in
 * through the SIP body parser and ChatItemParser.fromChatMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatItemParserTest {

    /**
     * Derives the SIP user name from the endpoint, so endpoint 4002 yields u4002, the value
     * asserted after the round trip.
     */
    private static Participant participant(String name, String endpoint, Participant.Role role) {
        ParticipantInfo info = new ParticipantInfo(endpoint);
        info.name = name;
        info.sipUserName = "u" + endpoint;
        return new Participant(info, role);
    }

    /**
     * The chat type is stored as conversation.priority. Cy sits in the participants list with the
     * ORGANIZER role, which lets the tests see how each type treats organizers inside that list.
     */
    private static Chat chat(int chatType) {
        Conversation conversation = new Conversation();
        conversation.id = "c1";
        conversation.name = "Ann, Bob";
        conversation.createdAt = 1000L;
        conversation.priority = chatType;
        // Only the channel test asserts that this value comes back.
        conversation.lastMessage = "9000";
        conversation.organizer = participant("Ann", "4001", Participant.Role.ORGANIZER);
        conversation.participants = new ArrayList<>();
        conversation.participants.add(participant("Bob", "4002", Participant.Role.PARTICIPANT));
        conversation.participants.add(participant("Cy", "4003", Participant.Role.ORGANIZER));
        Chat chat = new Chat();
        chat.conversation = conversation;
        chat.body = "hello";
        chat.timestamp = 60000L;
        chat.unreadCount = 3;
        chat.sender = participant("Ann", "4001", Participant.Role.PARTICIPANT);
        chat.attachment = new CallInfo2("http://h/f.png", "f.png", "image/png");
        // Status code 3 with a message and details, all three of which must survive the trip
        // unchanged.
        chat.error = new StatusInfo(3);
        chat.error.message = "2020-01-01T10:00:00GMT";
        chat.error.details = "00:01:05";
        return chat;
    }

    private static Chat roundTrip(Chat chat) {
        String xml = ChatItemParser.toXml(chat);
        // The cast throws ClassCastException if the parser yields any other message class.
        CallMessage message = (CallMessage) new ChatMessageParser().parse(xml);
        return ChatItemParser.fromChatMessage(message);
    }

    @Test
    public void chatItemComesBackWhole() {
        Chat sent = chat(0);
        Chat got = roundTrip(sent);

        // The fixture sets no status, yet the rebuilt message reports RECEIVED.
        assertEquals(Chat.MessageStatus.RECEIVED, got.status);
        // The rebuilt id carries the chatItem XML text itself.
        assertTrue(got.id.contains("<chatItem>"));
        assertEquals("hello", got.body);
        assertEquals(60000L, got.timestamp);
        assertEquals(3, got.unreadCount);
        assertEquals("c1", got.conversation.id);
        assertEquals("Ann, Bob", got.conversation.name);
        assertEquals(1000L, got.conversation.createdAt);
        assertEquals(0, got.conversation.priority);
        assertEquals("4001", got.conversation.organizer.info.sipEndpoint);
        // For type 0 the organizer keeps its ORGANIZER role.
        assertEquals(Participant.Role.ORGANIZER, got.conversation.organizer.role);
        // Only the PARTICIPANT entries go under members for a chat (type 0).
        assertEquals(1, got.conversation.participants.size());
        assertEquals("Bob", got.conversation.participants.get(0).info.name);
        assertEquals("u4002", got.conversation.participants.get(0).info.sipUserName);
        assertEquals("4001", got.sender.info.sipEndpoint);
        assertEquals("Ann", got.sender.info.name);
        assertEquals("http://h/f.png", got.attachment.url);
        assertEquals("f.png", got.attachment.fileName);
        assertEquals("image/png", got.attachment.mimeType);
        assertEquals(3, got.error.code);
        assertEquals("2020-01-01T10:00:00GMT", got.error.message);
        assertEquals("00:01:05", got.error.details);
    }

    @Test
    public void channelCarriesItsEndpointAndOrganizersButNoSingleOrganizer() {
        Chat got = roundTrip(chat(2));

        assertEquals(2, got.conversation.priority);
        assertEquals("9000", got.conversation.lastMessage);
        // Null even though the fixture sets Ann as organizer: for type 2 the single organizer is
        // not carried.
        assertNull(got.conversation.organizer);
        // channelOrganizers (Cy) come first and are ORGANIZERs, then the members (Bob).
        assertEquals(2, got.conversation.participants.size());
        assertEquals("Cy", got.conversation.participants.get(0).info.name);
        assertEquals(Participant.Role.ORGANIZER, got.conversation.participants.get(0).role);
        assertEquals("Bob", got.conversation.participants.get(1).info.name);
    }

    @Test
    public void removalLocksTheChat() {
        Chat removal = chat(0);
        // Status code 1 is what makes the rebuilt conversation muted.
        removal.error = new StatusInfo(1);
        // Without an attachment the rebuilt message has none either, rather than an empty one.
        removal.attachment = null;

        Chat got = roundTrip(removal);

        assertTrue(got.conversation.muted);
        assertNull(got.attachment);
    }
}
