/*
 * Converts stored chat and participant rows into the view and model objects used by the chat
 * screens. toChatSummaries builds list entries and asks ChatStore for each chat's participant
 * endpoints, toChat fills a single Conversation, and toParticipants turns a stored role index back
 * into a Participant.Role.
 */
package com.chat;

import com.chat.history.ChatHistoryView;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.core.db.room.records.ChatParticipantRow;
import com.store.ChatStore;

import java.util.ArrayList;
import java.util.List;

public final class ChatEntityMapper
{
    /**
     * Produces one summary per row in input order, with one ChatStore.getParticipantEndpoints call
     * per chat, so the cost grows with the list. The endpoints are copied into a new ArrayList
     * owned by the summary.
     */
    static List<ChatHistoryView> toChatSummaries(List<com.framework.core.db.room.models.Chat> list)
    {
        List<ChatHistoryView> chats = new ArrayList<>();
        for (com.framework.core.db.room.models.Chat chat : list)
        {
            ChatHistoryView result = new ChatHistoryView();
            result.chatId = chat.chatId;
            result.chatName = chat.chatName;
            // chat.updated must be non-null; dateUpdated holds epoch milliseconds.
            result.dateUpdated = chat.updated.getTime();
            result.locked = chat.isLocked;
            result.favorite = chat.isFavorite;
            result.newMessageCount = chat.unviewedCounter;
            result.tags = new ArrayList<>(ChatStore.getParticipantEndpoints(result.chatId));
            result.chatType = chat.chatType;
            chats.add(result);
        }
        return chats;
    }

    static Conversation toChat(com.framework.core.db.room.models.Chat chat)
    {
        Conversation item = new Conversation();
        // A null row yields an empty Conversation rather than null, so callers such as
        // loadChatById can dereference the result without a check.
        if (chat == null) return item;
        item.id = chat.chatId;
        item.name = chat.chatName;
        // The channel endpoint is kept in lastMessage; toXml writes lastMessage back out as
        // channelSipEndpoint for type-2 chats.
        item.lastMessage = chat.channelSipEndpoint;
        item.createdAt = chat.created.getTime();
        item.lastActivity = chat.updated.getTime();
        item.muted = chat.isLocked;
        item.unreadCount = chat.unviewedCounter;
        item.priority = chat.chatType;
        return item;
    }

    public static List<Participant> toParticipants(List<ChatParticipantRow> list)
    {
        List<Participant> participants = new ArrayList<>();
        for (ChatParticipantRow participantRow : list)
        {
            Participant p = new Participant();
            // participantRole is used as an ordinal index into the enum, so 0 maps to the first
            // declared constant, and a value outside the range throws
            // ArrayIndexOutOfBoundsException.
            p.role = Participant.Role.values()[participantRow.participantRole];
            p.info = new ParticipantInfo();
            p.info.name = participantRow.userName;
            p.info.sipEndpoint = participantRow.participantId;
            p.info.sipUserName = participantRow.sipUserName;
            participants.add(p);
        }
        return participants;
    }
}
