/*
 * Converts an incoming CallMessage into a Chat model and serializes a Chat back to "protostart"
 * XML; it also builds a separate chatCall document from a map of call states. Both writers use the
 * Android XmlSerializer over a StringWriter. Each returns "" on any exception, then rewrites the
 * XML declaration in the finished text. writeParticipant filters by role, so one participant list
 * can produce organizer entries under channelOrganizers and plain members under members. Dates are
 * written with a GMT formatter that is created on each call.
 */
package com.chat;

import android.util.Xml;

import com.chat.model.CallInfo;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.core.SwnDirect;
import com.framework.core.logging.Log;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.chat.ChatCallInfo;
import com.framework.core.sip.chat.ChatMember;
import com.framework.core.sip.message.call.CallMessage;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

public final class ChatItemParser
{
    /**
     * Replacement text for the serializer's own declaration attributes in both toXml and
     * toChatCallXml output.
     */
    private static final String XmlVersion = "version=\"1.0\"";
    
    /**
     * The log tag is the simple name of the Chat model class.
     */
    private static final String TAG = Chat.class.getSimpleName();
    private static final String TagChat = "chat";
    private static final String TagChatItem = "chatItem";
    private static final String TagMessage = "message";
    private static final String TagProtoStart = "protostart";
    private static final String TagDate = "dateCreated";
    private static final String TagType = "type";
    private static final String TagSender = "sender";
    private static final String TagName = "name";
    private static final String TagTimestamp = "timestamp";

    /**
     * Each element name is written exactly as spelled here, so changing any of these constants
     * changes the wire format that readers match against.
     */
    private static final String Orginizer = "orginizer";
    private static final String ChannelOrganizers = "channelOrganizers";
    private static final String TagParticipantInfo = "participantInfo";
    private static final String Members = "members";
    private static final String ChatId = "chatId";
    /**
     * The "a:" prefix is part of the literal tag name and is passed with a null namespace.
     */
    private static final String SipUserName = "a:sipUserName";
    private static final String SipEndpoint = "a:sipEndpoint";
    private static final String Version = "version";

    private static final String ChannelSipEndpoint = "channelSipEndpoint";
    private static final String Statuses = "statuses";
    private static final String Organizer = "organizer";
    private static final String ChatCall = "chatCall";


    /**
     * Element names for the media and userInfo blocks that toXml writes after the sender.
     */
    private static final String Action = "action";
    private static final String Started = "started";
    private static final String Duration = "duration";
    private static final String UserInfo = "userInfo";
    private static final String Media = "media";
    private static final String Url = "url";
    private static final String MimeType = "mimeType";

    /**
     * Builds a Chat marked RECEIVED. message.chatCall must be non-null because its fields are read
     * without a check.
     */
    public static Chat fromChatMessage(CallMessage message)
    {
        // The trace message is logged at error level, like the other traces in this class.
        Log.getInstance().error(TAG, "ChatItemParser -> fromChatMessage");
        Chat chat = new Chat();

        chat.id = message.roomId;
        chat.body = message.sessionId;
        chat.timestamp = message.timestamp;
        // The message type is kept in unreadCount; toXml writes it as the message-level type
        // element, and saveChatItem stores it as messageType.
        chat.unreadCount = message.type;
        // The call id from the message goes into title, while the call id from chatCall goes into
        // conversation.lastMessage below.
        chat.title = message.callId;
        // lastSeen holds the local clock at parse time, separate from the message's own date in timestamp.
        chat.lastSeen = System.currentTimeMillis();
        chat.status = Chat.MessageStatus.RECEIVED;

        ChatCallInfo callInfo = message.chatCall;
        Conversation conversation = new Conversation();
        conversation.name = callInfo.subject;
        conversation.createdAt = callInfo.timestamp;
        conversation.id = callInfo.chatId;
        // The call state becomes priority. That value selects the type-2 channel branches in toXml
        // and loadChatById, and the type-1 merge search in saveChatItem.
        conversation.priority = callInfo.state;
        conversation.lastMessage = callInfo.callId;
        // When callInfo.callId is null, callInfo.callTitle is used instead.
        if (conversation.lastMessage == null) conversation.lastMessage = callInfo.callTitle;
        // A single organizer is set only when callInfo.coordinator is present and the type is not 2. For type 2,
        // organizers come only from list callInfo.participants.
        if (callInfo.coordinator != null && callInfo.state != 2)
        {
            conversation.organizer = new Participant();
            conversation.organizer.role = Participant.Role.ORGANIZER;
            conversation.organizer.info = ParticipantInfo.fromContact(callInfo.coordinator);
        }
        // After this, conversation.participants is never null, even when both callInfo.participants and callInfo.invitees are null. toXml and saveChatItem
        // iterate it.
        conversation.participants = new ArrayList<>();
        if (callInfo.participants != null)
        {
            for (ChatMember chatMember : callInfo.participants)
            {
                Participant participant = new Participant();
                participant.info = ParticipantInfo.fromContact(chatMember);
                // Entries from callInfo.participants are tagged ORGANIZER. Entries from callInfo.invitees below keep whatever role new
                // Participant() gives them.
                participant.role = Participant.Role.ORGANIZER;
                conversation.participants.add(participant);
            }
        }
        if (callInfo.invitees != null)
        {
            for (ChatMember member : callInfo.invitees)
            {
                Participant participant = new Participant();
                participant.info = ParticipantInfo.fromContact(member);
                conversation.participants.add(participant);
            }
        }

        chat.conversation = conversation;
        chat.sender = new Participant();
        // The sender's role is left at whatever new Participant() sets, and toXml passes that same
        // role back in, so the sender is never filtered out.
        chat.sender.info = ParticipantInfo.fromContact(message.member);
        // chatInfo becomes chat.error. Its code is written as the "action" element by toXml and
        // read by saveChatItem, where code 0 allows a locked chat to be unlocked.
        chat.error = message.chatInfo;
        // conversation.muted becomes true only for action 1. When chat.error is null, it keeps the value the Conversation
        // already had.
        if (chat.error != null) chat.conversation.muted = chat.error.code == 1;
        // chatStatus is stored as the attachment; when it is null, toXml writes no media element
        // and saveChatItem leaves the media columns unset.
        chat.attachment = message.chatStatus;

        return chat;
    }

    /**
     * Any exception returns "" instead of partial XML. That includes a null chat.conversation or chat.sender,
     * because both are dereferenced inside the try.
     */
    public static String toXml(Chat chat)
    {
        StringWriter writer = new StringWriter();
        Log.getInstance().error(TAG, "ChatItemParser -> toXml");
        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // startDocument writes a declaration with standalone set to yes and no encoding; that
            // declaration is rewritten after serialization.
            serializer.startDocument(null, Boolean.TRUE);

            // The root protostart holds chatItem followed by a sibling timestamp element. chatItem
            // holds the chat block first and then the message fields.
            serializer.startTag(null, TagProtoStart);
            serializer.startTag(null, TagChatItem);
            {
                serializer.startTag(null, TagChat);
                serializer.startTag(null, TagName);
                serializer.text(chat.conversation.name);
                serializer.endTag(null, TagName);

                serializer.startTag(null, TagDate);
                // The chat's creation time uses the same dateCreated tag name as the message date
                // written later, but it sits inside the chat element.
                serializer.text(formatDate(chat.conversation.createdAt));
                serializer.endTag(null, TagDate);

                serializer.startTag(null, ChatId);
                serializer.text(chat.conversation.id);
                serializer.endTag(null, ChatId);

                serializer.startTag(null, TagType);
                serializer.text(Integer.toString(chat.conversation.priority));
                serializer.endTag(null, TagType);

                serializer.startTag(null, Orginizer);
                {
                    // A null organizer is replaced by a "(null)" placeholder built with the
                    // ORGANIZER role, so it is always written. A non-null organizer whose role is
                    // not ORGANIZER leaves the orginizer element empty.
                    writeParticipant(serializer, chat.conversation.organizer, Participant.Role.ORGANIZER);
                }
                serializer.endTag(null, Orginizer);

                // Channel data is written only for type 2. In that case lastMessage holds the
                // channel endpoint, taken either from the stored row or from callId/callTitle in
                // fromChatMessage.
                if (chat.conversation.priority == 2) //Channel data
                {
                    serializer.startTag(null, ChannelSipEndpoint);
                    serializer.text(chat.conversation.lastMessage);
                    serializer.endTag(null, ChannelSipEndpoint);

                    serializer.startTag(null, ChannelOrganizers);
                    // Only participants with role ORGANIZER are written here; the same list is
                    // filtered again for PARTICIPANT entries under members.
                    writeOrganizers(serializer, chat.conversation.participants);
                    serializer.endTag(null, ChannelOrganizers);
                }

                serializer.startTag(null, Members);
                {
                    // Members holds only PARTICIPANT-role entries. For example, a list of one
                    // ORGANIZER and two PARTICIPANT entries writes two members, and the organizer
                    // appears only under channelOrganizers when the type is 2.
                    writeChannelMembers(serializer, chat);
                }
                serializer.endTag(null, Members);
                serializer.endTag(null, TagChat);

                serializer.startTag(null, TagMessage);
                serializer.text(chat.body);
                serializer.endTag(null, TagMessage);

                serializer.startTag(null, TagDate);
                serializer.text(formatDate(chat.timestamp));
                serializer.endTag(null, TagDate);

                serializer.startTag(null, TagType);
                // unreadCount carries the message type set in fromChatMessage, written in decimal.
                serializer.text(Integer.toString(chat.unreadCount));
                serializer.endTag(null, TagType);

                serializer.startTag(null, TagSender);
                {
                    // Because the sender's own role is passed, writeParticipant's role check
                    // always passes for a non-null sender.
                    writeParticipant(serializer, chat.sender, chat.sender.role);
                }
                serializer.endTag(null, TagSender);

                if (chat.attachment != null)
                {
                    serializer.startTag(null, Media);
                    {
                        serializer.startTag(null, Url);
                        serializer.text(chat.attachment.url);
                        serializer.endTag(null, Url);

                        serializer.startTag(null, TagName);
                        serializer.text(chat.attachment.fileName);
                        serializer.endTag(null, TagName);

                        serializer.startTag(null, MimeType);
                        serializer.text(chat.attachment.mimeType);
                        serializer.endTag(null, MimeType);
                    }
                    serializer.endTag(null, Media);
                }

                if (chat.error != null)
                {
                    serializer.startTag(null, UserInfo);
                    {
                        serializer.startTag(null, Action);
                        serializer.text(Integer.toString(chat.error.code));
                        serializer.endTag(null, Action);

                        // The started and duration elements are added only for action 3 when both
                        // strings are present. For example, code 3 with null details writes the
                        // action element alone.
                        if (chat.error.code == 3 && chat.error.message != null && chat.error.details != null)
                        {
                            serializer.startTag(null, Started);
                            serializer.text(chat.error.message);
                            serializer.endTag(null, Started);

                            serializer.startTag(null, Duration);
                            serializer.text(chat.error.details);
                            serializer.endTag(null, Duration);
                        }
                    }
                    serializer.endTag(null, UserInfo);
                }
            }
            serializer.endTag(null, TagChatItem);

            serializer.startTag(null, TagTimestamp);
            // The timestamp is the serialization time rather than the message time, so two calls
            // for the same Chat produce different text.
            serializer.text(String.valueOf(System.currentTimeMillis()));
            serializer.endTag(null, TagTimestamp);

            serializer.endTag(null, TagProtoStart);
            serializer.endDocument();
        }
        catch (Exception ex)
        {
            Log.getInstance().error(TAG, "ChatItemParser -> toXml exception " + ex.getMessage());
            return "";
        }

        String str = writer.toString();
        // If the serializer's declaration text contains this exact pattern, it becomes
        // version="1.0" with double quotes and no standalone attribute; otherwise the string is
        // returned unchanged.
        str = str.replace("version='1.0' standalone='yes' ", XmlVersion);
        return str;
    }

    /**
     * Builds a chatCall document with version "1" and type 2. The sender is this session's SIP
     * endpoint. Failures are logged and return "".
     */
    public static String toChatCallXml(String chatId, String phoneNumber, HashMap<String, CallInfo> callInfos)
    {
        StringWriter writer = new StringWriter();
        // The session lookup sits outside the try, so an exception from it reaches the caller
        // instead of producing "".
        ConfigRepository sp = SwnDirect.getInstance().sessionManager;
        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument(null, Boolean.TRUE);

            serializer.startTag(null, TagProtoStart);
            serializer.startTag(null, ChatCall);
            {
                serializer.startTag(null, Version);
                serializer.text("1");
                serializer.endTag(null, Version);

                serializer.startTag(null, ChatId);
                serializer.text(chatId);
                serializer.endTag(null, ChatId);

                serializer.startTag(null, Organizer);
                serializer.text(phoneNumber);
                serializer.endTag(null, Organizer);

                serializer.startTag(null, Statuses);
                // Each map key becomes an element name and its callState becomes the text.
                writeStatuses(serializer, callInfos);
                serializer.endTag(null, Statuses);

                serializer.startTag(null, TagType);
                serializer.text(Integer.toString(2));
                serializer.endTag(null, TagType);

                serializer.startTag(null, TagSender);
                // The sender is this session's endpoint, not the organizer number passed in.
                serializer.text(sp.getSipEndpoint());
                serializer.endTag(null, TagSender);
            }
            serializer.endTag(null, ChatCall);
            serializer.endTag(null, TagProtoStart);
            serializer.endDocument();
        }
        catch (Exception ex)
        {
            Log.getInstance().error(TAG, "ChatItemParser -> toChatCallXml exception " + ex.getMessage());
            return "";
        }

        String str = writer.toString();
        // The same declaration rewrite is applied as in toXml.
        str = str.replace("version='1.0' standalone='yes' ", XmlVersion);
        return str;
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * threads. Locale.US keeps the digits ASCII, and the GMT zone makes the zzz suffix read "GMT".
     * For example, 0 becomes "1970-01-01T00:00:00GMT".
     */
    private static String formatDate(long timeInMillis)
    {
        Date date = new Date(timeInMillis);
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz", Locale.US);
        iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formatted = iso8601Format.format(date);
        return formatted;
    }

    /**
     * A null participant is replaced by a placeholder carrying the requested role, so it passes
     * the role check and writes "(null)" for all three fields. A non-null participant is written
     * only when its role equals role.
     */
    private static void writeParticipant(XmlSerializer serializer, Participant participant, Participant.Role role) throws IOException
    {
        if (participant == null) {
            participant = new Participant(new ParticipantInfo(), role);
            participant.info.name = "(null)";
            participant.info.sipUserName = "(null)";
            participant.info.sipEndpoint = "(null)";
        }
        // For example, a PARTICIPANT entry passed with ORGANIZER returns here and writes nothing.
        if (participant.role != role) return;
        serializer.startTag(null, TagParticipantInfo);
        {
            serializer.startTag(null, TagName);
            serializer.text(participant.info.name);
            serializer.endTag(null, TagName);

            serializer.startTag(null, SipUserName);
            serializer.text(participant.info.sipUserName);
            serializer.endTag(null, SipUserName);

            serializer.startTag(null, SipEndpoint);
            serializer.text(participant.info.sipEndpoint);
            serializer.endTag(null, SipEndpoint);
        }
        serializer.endTag(null, TagParticipantInfo);
    }

    /**
     * The list must be non-null; toXml passes conversation.participants, which fromChatMessage
     * always sets.
     */
    private static void writeOrganizers(XmlSerializer serializer, List<Participant> organizers) throws IOException
    {
        for (Participant o : organizers)
        {
            writeParticipant(serializer, o, Participant.Role.ORGANIZER);
        }
    }

    /**
     * chat.conversation.participants must be non-null; entries whose role is neither PARTICIPANT
     * nor handled elsewhere are not written.
     */
    private static void writeChannelMembers(XmlSerializer serializer, Chat chat) throws IOException
    {
        for (Participant o : chat.conversation.participants)
        {
            writeParticipant(serializer, o, Participant.Role.PARTICIPANT);
        }
    }

    /**
     * HashMap iteration order is not defined, so the order of the status elements can vary between
     * runs. For example, key "x" with callState 3 writes <x>3</x>. A null value throws inside
     * toChatCallXml's try, which then returns "".
     */
    private static void writeStatuses(XmlSerializer serializer, HashMap<String, CallInfo> statuses) throws IOException
    {
        Set<String> keys = statuses.keySet();
        for (String key : keys)
        {
            serializer.startTag(null, key);
            serializer.text(Integer.toString(statuses.get(key).callState));
            serializer.endTag(null, key);
        }
    }

}
