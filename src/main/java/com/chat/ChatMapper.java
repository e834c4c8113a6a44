/*
 * Converts between the chat models and the Room storage entities, and builds chat models for the
 * signed-in user from the session settings held by SwnDirect. toChatEntity, toParticipantEntities
 * and toMemberEntities split one Conversation into a chat row, user rows and chat-to-user link
 * rows. toMessageEntity turns a message model into a stored ChatMessage. createOutgoingMessage
 * builds an attachment message from the MessageInfo an upload produces, and its fields later feed
 * toMessageEntity. Every member is static, and the class keeps no state.
 */
package com.chat;

import android.content.Context;

import com.chat.model.CallInfo2;
import com.chat.model.Conversation;
import com.chat.model.MessageInfo;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.core.SwnDirect;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.db.room.models.ChatParticipantEntity;
import com.framework.core.db.room.models.ParticipantEntity;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.StringUtils;
import com.obmerex.nmdirect.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/// Class used to perform mapping between models and database models.
public final class ChatMapper {

    /**
     * Copies conversation fields one to one onto the chat entity. createdAt and lastActivity are
     * epoch milliseconds, so each becomes a Date directly. A null Conversation throws
     * NullPointerException on the first read.
     */
    public static com.framework.core.db.room.models.Chat toChatEntity(Conversation chatEndpoint) {
        com.framework.core.db.room.models.Chat chatEntity = new com.framework.core.db.room.models.Chat();
        chatEntity.chatId = chatEndpoint.id;
        chatEntity.chatName = chatEndpoint.name;
        chatEntity.created = new Date(chatEndpoint.createdAt);
        chatEntity.updated = new Date(chatEndpoint.lastActivity);
        chatEntity.isLocked = chatEndpoint.muted;
        chatEntity.unviewedCounter = chatEndpoint.unreadCount;
        chatEntity.chatType = chatEndpoint.priority;
        chatEntity.channelSipEndpoint = chatEndpoint.lastMessage;
        chatEntity.isFavorite = chatEndpoint.archived;
        return chatEntity;
    }

    /**
     * Produces one user row per participant, in list order, keyed by the participant's SIP
     * endpoint. An empty list gives an empty list, and a participant with null info throws
     * NullPointerException.
     */
    public static List<ParticipantEntity> toParticipantEntities(List<Participant> participants) {
        List<ParticipantEntity> participantEntities = new ArrayList<>();
        for (Participant p : participants) {
            ParticipantEntity entity = new ParticipantEntity();
            entity.userId = p.info.sipEndpoint;
            entity.userName = p.info.name;
            entity.sipUserName = p.info.sipUserName;
            participantEntities.add(entity);
        }
        return participantEntities;
    }

    /**
     * Builds one link row tying each participant to the chat, then adds one more for the organizer
     * when the organizer and its info are present. An organizer who is also listed in participants
     * gets two rows: one with its listed role and one as ORGANIZER.
     */
    public static List<ChatParticipantEntity> toMemberEntities(Conversation chatEndpoint) {
        List<ChatParticipantEntity> chatParticipants = new ArrayList<>();
        String chatId = chatEndpoint.id;
        for (Participant p : chatEndpoint.participants) {
            ChatParticipantEntity chatParticipant = new ChatParticipantEntity();
            chatParticipant.chatId = chatId;
            chatParticipant.userId = p.info.sipEndpoint;
            // Roles are stored by enum ordinal, so reordering Participant.Role changes the meaning
            // of rows already saved.
            chatParticipant.role = p.role.ordinal();
            chatParticipants.add(chatParticipant);
        }
        if (chatEndpoint.organizer != null && chatEndpoint.organizer.info != null) {
            ChatParticipantEntity owner = new ChatParticipantEntity();
            owner.chatId = chatEndpoint.id;
            owner.userId = chatEndpoint.organizer.info.sipEndpoint;
            owner.role = Participant.Role.ORGANIZER.ordinal();
            chatParticipants.add(owner);
        }
        return chatParticipants;
    }

    /**
     * Maps a message model onto a stored row with the given delivery status. Sender and attachment
     * fields stay unset when those parts are null. The error code, message and details are copied
     * only when both message and details are non-null.
     */
    static ChatMessage toMessageEntity(com.chat.model.Chat chatMessage, com.chat.model.Chat.MessageStatus status) {
        ChatMessage entity = new ChatMessage();
        entity.chatId = chatMessage.conversation.id;
        entity.chatMessage = chatMessage.body;
        // The model's unreadCount field is stored as the message type; createOutgoingMessage sets
        // it to 3 for attachment messages.
        entity.messageType = chatMessage.unreadCount;
        entity.deliveryState = status.ordinal();
        if (chatMessage.sender != null) {
            entity.senderId = chatMessage.sender.info.sipEndpoint;
            entity.senderName = chatMessage.sender.info.name;
        }
        entity.isViewed = true;
        if (chatMessage.attachment != null) {
            entity.mediaUrl = chatMessage.attachment.url;
            entity.mediaName = chatMessage.attachment.fileName;
            entity.mediaMimeType = chatMessage.attachment.mimeType;
        }
        // Stays -1 unless the error block below copies a code.
        entity.userInfoAction = -1;
        if (chatMessage.error != null) {
            if (chatMessage.error.message != null && chatMessage.error.details != null) {
                entity.userInfoAction = chatMessage.error.code;
                entity.userInfoCallStarted = chatMessage.error.message;
                entity.userInfoCallDuration = chatMessage.error.details;
            }
        }
        entity.rawMessage = chatMessage.id;
        entity.messageHash = chatMessage.hashCode();
        // The sent and received times both come from the single model timestamp.
        entity.created = new Date(chatMessage.timestamp);
        entity.received = new Date(chatMessage.timestamp);
        return entity;
    }

    /**
     * Builds an outgoing attachment message from upload results. The sender comes from the
     * session, and the attachment from info's body, type and name. The conversation id comes from
     * info.thumbnail, which ChatService fills with the chat id passed to its upload starters.
     */
    static com.chat.model.Chat createOutgoingMessage(MessageInfo info, Context context) {
        ConfigRepository settings = SwnDirect.getInstance().sessionManager;
        com.chat.model.Chat chatMessage = new com.chat.model.Chat();
        Conversation chatEndpoint = new Conversation();
        Calendar now = Calendar.getInstance();
        long instant = now.getTimeInMillis();
        Participant sender = new Participant();
        sender.info = new ParticipantInfo();
        sender.info.sipEndpoint = SwnDirect.getInstance().sessionManager.getSipEndpoint();
        sender.info.name = String.format(Locale.US, "%s %s", settings.getFirstName(), settings.getLastName());
        chatMessage.sender = sender;
        chatMessage.attachment = new CallInfo2(info.body, info.mimeType, info.fileName);
        // The id joins the attachment body and the current epoch milliseconds. For example, body
        // "abc" at instant 42 gives "abc42", so repeat uploads of one body get different ids
        // unless they fall in the same millisecond.
        chatMessage.id = info.body + instant;
        chatMessage.body = context.getString(R.string.direct_attach);
        // Becomes messageType when this model passes through toMessageEntity.
        chatMessage.unreadCount = 3;
        chatMessage.timestamp = instant;
        chatMessage.conversation = chatEndpoint;
        chatMessage.conversation.id = info.thumbnail;
        return chatMessage;
    }

    static List<Participant> wrapParticipants(List<ParticipantInfo> infos) {
        List<Participant> participants = new ArrayList<>();
        for (ParticipantInfo p : infos) {
            Participant participant = new Participant();
            participant.info = p;
            participants.add(participant);
        }
        return participants;
    }

    /**
     * Describes the signed-in user as an online participant with no role set. The name is first
     * and last name joined by one space, so "Ann" and "Lee" give "Ann Lee", and a null part prints
     * as "null".
     */
    static Participant getSelfParticipant() {
        ConfigRepository settings = SwnDirect.getInstance().sessionManager;
        Participant self = new Participant();
        self.info = new ParticipantInfo();
        String firstName = settings.getFirstName();
        String lastName = settings.getLastName();
        new StringBuilder().append("getSelfInfo: name: ").append(firstName)
                .append(" surname: ").append(lastName);
        self.info.name = String.format(Locale.US, "%s %s", firstName, lastName);
        self.info.sipUserName = settings.getUsername();
        self.info.sipEndpoint = settings.getSipEndpoint();
        self.info.onlineStatus = true;
        return self;
    }

    /**
     * Uses the same identity fields as getSelfParticipant, but marks the participant as ORGANIZER
     * and does not set onlineStatus.
     */
    static Participant getOrganizerParticipant() {
        ConfigRepository settings = SwnDirect.getInstance().sessionManager;
        Participant organizer = new Participant();
        organizer.info = new ParticipantInfo();
        organizer.info.name = String.format(Locale.US, "%s %s", settings.getFirstName(), settings.getLastName());
        organizer.info.sipUserName = settings.getUsername();
        organizer.info.sipEndpoint = settings.getSipEndpoint();
        organizer.role = Participant.Role.ORGANIZER;
        return organizer;
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes, written by appending
     * Integer.toHexString of each unsigned digest byte. Returns an empty string when the MD5
     * algorithm is unavailable.
     */
    static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] mb = md.digest();
            StringBuffer out = new StringBuffer();
            for (int i = 0, l = mb.length; i < l; i++) {
                out.append(Integer.toHexString(mb[i] & 0xFF));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException ignored) {

        }
        return "";
    }

    /**
     * Builds the title "organizer created chat with first participant" from the string resource,
     * passing the English text as the default. The remaining participants are then appended,
     * separated by commas, so participants A, B and C give "... created chat with A, B, C". It
     * needs a non-null organizer with info and at least one participant, or get(0) throws
     * IndexOutOfBoundsException.
     */
    static String buildChatTitle(Context context, Conversation chatEndpoint) {
        StringBuilder chatTitle = new StringBuilder();
        chatTitle.append(StringUtils.getStringOrDefault(context, R.string.direct_created_chat_with,
                chatEndpoint.organizer.info.name + " created chat with " + chatEndpoint.participants.get(0).info.name, chatEndpoint.organizer.info.name, chatEndpoint.participants.get(0).info.name));
        for (int i = 1; i < chatEndpoint.participants.size(); i++) {
            chatTitle.append(", ");
            chatTitle.append(chatEndpoint.participants.get(i).info.name);
        }
        return chatTitle.toString();
    }

}
