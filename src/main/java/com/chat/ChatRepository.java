/*
 * Persists chats, participants and messages through the DAO held by SwnDirect and through
 * ChatStore, and loads them back as view models. saveChatItem is the path for a received message:
 * it unlocks a locked chat when the action is 0 and may pass a matching earlier chat to
 * ChatStore.renameChat. It then clears stored participants and writes the chat row, users, members
 * and message, and finally notifies ChatStore and publishes an event. loadChatsHistory,
 * deleteChat, updateDeliveryStatus and deleteMessage run their work on the RxJava io scheduler,
 * while the other methods run on the caller's thread. Loaded history is delivered to
 * ChatManager.onChatHistoryLoaded on the Android main thread.
 */
package com.chat;

import android.text.TextUtils;

import com.chat.history.ChatHistoryView;
import com.chat.history.ChatSummary;
import com.chat.model.CallInfo2;
import com.chat.model.Chat;
import com.chat.model.Conversation;
import com.chat.model.Participant;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.EmptyHolder;
import com.framework.core.SwnDirect;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.logging.Log;
import com.store.ChatStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class ChatRepository
{
    private static final String TAG = "ChatRepository";

    static void saveChatItem(Chat chat)
    {
        Log.getInstance().error(TAG, "ChatRepository -> saveChatItem");
        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        // isToday is true only when chat.error exists with code 0. A locked chat is unlocked only
        // in that case; otherwise the lock is just logged and saving continues.
        boolean isToday = chat.error != null && chat.error.code == 0;

        if (ChatStore.isChatLocked(chat.conversation.id) && isToday)
        {
            ChatStore.unlockChat(chat.conversation.id);
        }
        else if (ChatStore.isChatLocked(chat.conversation.id))
        {
            Log.getInstance().error(TAG, "ChatRepository -> saveChatItem isChatLocked = true");
        }

        String chatId = null;
        // For a type-1 chat with action 0, this looks for an earlier type-1 chat with exactly two
        // endpoints that both match. It needs chat.conversation.organizer non-null and at least one participant.
        if (chat.conversation.priority == 1 && chat.error != null && chat.error.code == 0)
        {
            // Loading every chat also calls ChatStore.getParticipantEndpoints once per chat
            // through toChatSummaries.
            List<ChatHistoryView> chats = ChatEntityMapper.toChatSummaries(SwnDirect.getInstance().roomDaoProvider.getAllAlerts());
            for (ChatHistoryView existingChat : chats)
            {
                if (existingChat.chatType != 1) continue;
                List<String> endpoints = existingChat.tags;
                if (endpoints.size() != 2) continue;

                int numChatEps = 0;
                for (String chatEp : endpoints)
                {
                    // Each stored endpoint counts once if it equals either the first participant's
                    // endpoint or the organizer's. For example, stored [A, B] with participant A
                    // and organizer B gives 2, and so does [A, A] when A matches.
                    if (chatEp.equals(chat.getParticipants().get(0).sipEndpoint) || chatEp.equals(chat.conversation.organizer.info.sipEndpoint))
                        numChatEps++;
                }

                boolean chatHasBothParticipants = numChatEps == 2;
                if (!chatHasBothParticipants) continue;
                // The first qualifying chat wins, and the search stops there.
                chatId = existingChat.chatId;
                break;
            }
        }
        if (chatId != null)
        {
            // The matched id and the incoming id are handed to ChatStore.renameChat before any
            // write for the incoming id.
            ChatStore.renameChat(chatId, chat.conversation.id);
        }

        // Cleanup drops the stored participants before the current ones are inserted below.
        scheduleChatCleanup(chat.conversation.id);

        // The stored unread count plus one for this message; for example, 4 stored gives 5.
        // updateChat stores the count without adding one.
        chat.conversation.unreadCount = ChatStore.getUnreadCount(chat.conversation.id) + 1;
        // archived is taken from the stored favorite flag, so writing the chat row again keeps
        // that flag.
        chat.conversation.archived = ChatStore.isFavorite(chat.conversation.id);
        dao.insertAlert(ChatMapper.toChatEntity(chat.conversation));
        // The list is copied, so adding the organizer does not change conversation.participants.
        List<Participant> users = new ArrayList<>(chat.conversation.participants);
        if (chat.conversation.organizer != null)
        {
            users.add(chat.conversation.organizer);
        }
        dao.saveChatUsers(ChatMapper.toParticipantEntities(users));
        dao.updateParticipants(ChatMapper.toMemberEntities(chat.conversation));

        ChatMessage message = new ChatMessage();
        message.chatMessage = chat.body;
        message.created = new Date(chat.timestamp);
        message.chatId = chat.conversation.id;

        // chat.sender and its info must be non-null here.
        message.senderId = chat.sender.info.sipEndpoint;
        message.senderName = chat.sender.info.name;
        message.isViewed = false;
        // The enum ordinal is stored, so reordering the MessageStatus constants changes what
        // stored rows mean.
        message.deliveryState = chat.status.ordinal();
        // unreadCount holds the message type set from the incoming message.
        message.messageType = chat.unreadCount;
        if (chat.attachment != null)
        {
            message.mediaUrl = chat.attachment.url;
            message.mediaName = chat.attachment.fileName;
            message.mediaMimeType = chat.attachment.mimeType;
        }
        // -1 marks a message without userInfo; the value is read back into ChatSummary by the load
        // methods.
        message.userInfoAction = -1;
        if (chat.error != null)
        {
            message.userInfoAction = chat.error.code;
            message.userInfoCallStarted = chat.error.message;
            message.userInfoCallDuration = chat.error.details;
        }
        message.rawMessage = chat.id;
        // deleteMessage later passes chat.hashCode() with the chat id to updateIntValue, so this
        // value is what a later delete of the same Chat supplies.
        message.messageHash = chat.hashCode();
        // received holds lastSeen, the local clock at parse time, while created holds the
        // message's own timestamp.
        message.received = new Date(chat.lastSeen);

        dao.insertChat(message);
        ChatStore.onMessageSaved(message);
        Log.getInstance().error(TAG, "ChatRepository -> saveChatItem. Message saved");
        // Listeners are notified only after the message row is inserted and ChatStore has been
        // told.
        ChatEventBus.publish(new EmptyHolder());
    }

    /**
     * A null list gives an empty list; ids keep the input order.
     */
    public static List<String> toChatIds(List<Conversation> list)
    {
        List<String> chatIds = new ArrayList<>();
        if (list != null)
            for (Conversation chat : list) chatIds.add(chat.id);
        return chatIds;
    }

    /**
     * Does the same chat, user and member writes as saveChatItem without inserting a message and
     * without adding one to the unread count. conversation.archived keeps whatever value the Chat
     * already carries.
     */
    static void updateChat(Chat chat)
    {
        AbstractQueryDao database = SwnDirect.getInstance().roomDaoProvider;
        scheduleChatCleanup(chat.conversation.id);
        chat.conversation.unreadCount = ChatStore.getUnreadCount(chat.conversation.id);
        database.insertAlert(ChatMapper.toChatEntity(chat.conversation));
        List<Participant> users = new ArrayList<>(chat.conversation.participants);
        if (chat.conversation.organizer != null)
        {
            users.add(chat.conversation.organizer);
        }
        database.saveChatUsers(ChatMapper.toParticipantEntities(users));
        database.updateParticipants(ChatMapper.toMemberEntities(chat.conversation));
    }

    /**
     * The row is built by ChatMapper with the given status and inserted on the caller's thread.
     * Unlike saveChatItem, no event is published.
     */
    static void saveSelfMessage(Chat item, Chat.MessageStatus status)
    {
        AbstractQueryDao database = SwnDirect.getInstance().roomDaoProvider;
        Log.getInstance().error(TAG, "ChatRepository -> saveSelfMessage deliveryStatus = " + status);
        ChatMessage message = ChatMapper.toMessageEntity(item, status);
        database.insertChat(message);

        Log.getInstance().error(TAG, "ChatRepository -> saveSelfMessage inserted");
        ChatStore.onMessageSaved(message);
    }

    static void loadChatsHistory()
    {
        AbstractQueryDao dao = SwnDirect.getInstance().roomDaoProvider;
        Log.getInstance().error(TAG, "ChatRepository -> loadChatsHistory");
        // A single null item is loaded on the io thread and mapped to summaries, then delivered on
        // the main thread. A failure is logged both by doOnError and by the subscriber's error
        // callback.
        Observable.just((Object) null).subscribeOn(Schedulers.io()).doOnError((Action1<Throwable>) throwable -> logLoadError(throwable)).map((rx.functions.Func1<Object, List>) (o -> loadChatsFromDb(dao, o))).map((rx.functions.Func1<List, List>) ChatEntityMapper::toChatSummaries).onBackpressureBuffer().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ChatManager::onChatHistoryLoaded, (Action1<Throwable>) throwable -> logLoadError(throwable));
    }

    private static void logLoadError(Throwable throwable)
    {
        Log.getInstance().error(TAG, "ChatHistoryActivity -> loadChatsHistory - onError " + throwable.getMessage());
    }

    /**
     * The emitted item o is ignored; it only starts the load.
     */
    private static List loadChatsFromDb(AbstractQueryDao dao, Object o)
    {
        return dao.getAllAlerts();
    }

    /**
     * Runs on the caller's thread, so it is done before the caller inserts the current participants.
     */
    private static void scheduleChatCleanup(String chatId)
    {
        ChatStore.markSynced(chatId);
    }

    static void deleteChat(String chatId)
    {
        // The delete runs on the io thread when subscribe is called below; nothing observes its
        // result.
        Observable<Object> observable = Observable.just((Object) null).subscribeOn(Schedulers.io()).doOnNext(o -> ChatStore.deleteLocalChat(chatId));

        observable.subscribe();
    }

    /**
     * Runs on the caller's thread. A message counts as outgoing when its senderId equals this
     * session's endpoint, compared with TextUtils.equals so that nulls do not throw.
     */
    static List<ChatSummary> loadMessagesInChat(String chatId)
    {
        Log.getInstance().error(TAG, "ChatRepository -> loadMessagesInChat chatId = " + chatId);
        AbstractQueryDao database = SwnDirect.getInstance().roomDaoProvider;
        List<ChatMessage> chatMessages = database.getChatsByName(chatId);
        String sipEndpoint = SwnDirect.getInstance().sessionManager.getSipEndpoint();
        List<ChatSummary> messages = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages)
        {
            boolean isOutgoing = TextUtils.equals(sipEndpoint, chatMessage.senderId);
            CallInfo2 callInfo = null;
            // Media info is attached only for a non-empty URL; otherwise callInfo stays null.
            if (chatMessage.mediaUrl != null && !chatMessage.mediaUrl.isEmpty())
            {
                callInfo = new CallInfo2(chatMessage.mediaUrl, chatMessage.mediaName, chatMessage.mediaMimeType);
            }
            ChatSummary summary = new ChatSummary((int) chatMessage.id, isOutgoing, chatMessage.isViewed, chatMessage.senderName, chatMessage.created.getTime(), chatMessage.chatMessage, chatMessage.deliveryState, chatMessage.messageType, callInfo, chatMessage.userInfoAction, chatMessage.userInfoCallStarted, chatMessage.userInfoCallDuration, chatMessage.messageHash, chatMessage.chatId, chatMessage.senderId);
            messages.add(summary);
        }
        return messages;
    }

    public static ChatSummary loadMessageWithLastCallAction(String chatId)
    {
        Log.getInstance().error(TAG, "ChatRepository -> loadMessageWithLastCallAction chatId = " + chatId);
        ChatMessage chatMessage = ChatStore.findLastCallAction(chatId);
        ChatSummary summary = null;
        // Returns null when ChatStore finds no call-action message for the chat; otherwise the
        // summary is built the same way as in loadMessagesInChat.
        if (chatMessage != null)
        {
            String sipEndpoint = SwnDirect.getInstance().sessionManager.getSipEndpoint();
            boolean isOutgoing = TextUtils.equals(sipEndpoint, chatMessage.senderId);
            CallInfo2 callInfo = null;
            if (chatMessage.mediaUrl != null && !chatMessage.mediaUrl.isEmpty())
            {
                callInfo = new CallInfo2(chatMessage.mediaUrl, chatMessage.mediaName, chatMessage.mediaMimeType);
            }
            summary = new ChatSummary((int) chatMessage.id, isOutgoing, chatMessage.isViewed, chatMessage.senderName, chatMessage.created.getTime(), chatMessage.chatMessage, chatMessage.deliveryState, chatMessage.messageType, callInfo, chatMessage.userInfoAction, chatMessage.userInfoCallStarted, chatMessage.userInfoCallDuration, chatMessage.messageHash, chatMessage.chatId, chatMessage.senderId);
        }
        return summary;
    }

    public static Conversation loadChatById(String chatId)
    {
        Log.getInstance().error(TAG, "ChatRepository -> loadChatById: chatId = " + chatId);
        // toChat returns an empty Conversation for a missing chat, so this method does not return
        // null.
        Conversation chat = ChatEntityMapper.toChat(ChatStore.findChat(chatId));
        List<com.framework.core.db.room.records.ChatParticipantRow> participantRows = ChatStore.loadParticipantEntities(chatId);
        List<Participant> items = ChatEntityMapper.toParticipants(participantRows);
        // For non-channel chats, the first ORGANIZER row becomes the organizer and also stays in
        // participants. For example, rows [PARTICIPANT, ORGANIZER] with priority 0 make the second
        // row the organizer. Type-2 chats leave organizer unset.
        if (chat.priority != 2)
        {
            for (Participant stored : items)
            {
                if (stored.role == Participant.Role.ORGANIZER)
                {
                    chat.organizer = stored;
                    break;
                }
            }
        }
        chat.participants = items;
        Log.getInstance().error(TAG, "ChatRepository -> loadChatById: chat loaded");
        return chat;
    }

    static void updateDeliveryStatus(int count)
    {
        Log.getInstance().error(TAG, "ChatRepository -> updateMessageDeliveryStatus");
        Observable<Integer> observable = Observable.just(count);
        // The count is handed to ChatStore.markSent on the io thread, and the call returns at
        // once.
        observable.subscribeOn(Schedulers.io()).subscribe(ChatStore::markSent);
    }

    static void deleteMessage(Chat chat)
    {
        AbstractQueryDao database = SwnDirect.getInstance().roomDaoProvider;
        // The emitted item is the same chat passed in, so removeMessage receives it twice.
        Observable observable = Observable.just(chat).subscribeOn(Schedulers.io()).doOnNext(chatToDelete -> removeMessage(database, chat, chatToDelete)).doOnError((Action1<Throwable>) throwable -> logDeleteError(throwable));
        // subscribe with empty onNext and onError callbacks
        Action1 onNext = rx.functions.Actions.empty();
        Action1 onError = rx.functions.Actions.empty();
        if (onNext == null)
        {
            throw new IllegalArgumentException("onNext can not be null");
        }
        if (onError == null)
        {
            throw new IllegalArgumentException("onError can not be null");
        }
        observable.subscribe(onNext, onError);
    }

    private static void removeMessage(AbstractQueryDao database, Chat chat, Chat chatToDelete)
    {
        // Only chat.conversation.id and chat.hashCode() are passed; chatToDelete is not read.
        database.updateIntValue(chat.conversation.id, chat.hashCode());
    }

    private static void logDeleteError(Throwable throwable)
    {
        Log.getInstance().error(TAG, "ChatRepository -> deleteMessage error " + throwable.getMessage());
    }


}
