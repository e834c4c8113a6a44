package com.chat;

import com.chat.history.ChatHistoryView;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.model.ParticipantInfo;
import com.framework.core.db.room.records.ChatParticipantRow;
import com.store.ChatStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps room rows to history views, Conversations and Participants.
 */
public final class ChatEntityMapper
{
    static List<ChatHistoryView> toChatSummaries(List<com.framework.core.db.room.models.Chat> list)
    {
        List<ChatHistoryView> chats = new ArrayList<>();
        for (com.framework.core.db.room.models.Chat chat : list)
        {
            ChatHistoryView result = new ChatHistoryView();
            result.a = chat.a;
            result.b = chat.b;
            // getTime needs non-null date columns. A null g or f throws here.
            result.c = chat.g.getTime();
            result.d = chat.d;
            result.e = chat.e;
            result.f = chat.h;
            result.h = new ArrayList<>(ChatStore.f(result.a));
            result.g = chat.c;
            chats.add(result);
        }
        return chats;
    }

    static Conversation toChat(com.framework.core.db.room.models.Chat chat)
    {
        Conversation item = new Conversation();
        // A missing row gives an empty Conversation, not null. loadChatById relies on this.
        if (chat == null) return item;
        item.c = chat.a;
        item.a = chat.b;
        item.j = chat.i;
        item.b = chat.f.getTime();
        item.d = chat.g.getTime();
        item.e = chat.d;
        item.f = chat.h;
        item.g = chat.c;
        return item;
    }

    public static List<Participant> toParticipants(List<ChatParticipantRow> list)
    {
        List<Participant> participants = new ArrayList<>();
        for (ChatParticipantRow participantRow : list)
        {
            Participant p = new Participant();
            // d is read as an ordinal of Role, so reordering that enum remaps stored rows. A value
            // outside the enum throws ArrayIndexOutOfBoundsException.
            p.a = Participant.Role.values()[participantRow.d];
            p.b = new ParticipantInfo();
            p.b.a = participantRow.c;
            p.b.d = participantRow.a;
            p.b.c = participantRow.b;
            participants.add(p);
        }
        return participants;
    }
}
