package com.store;

import android.text.TextUtils;

import com.chat.history.ChatSummary;
import com.chat.model.CallInfo2;
import com.chat.model.Chat;
import com.framework.core.SwnDirect;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.db.room.models.ChatParticipantEntity;
import com.framework.core.db.room.models.ParticipantEntity;
import com.framework.core.db.room.records.ChatParticipantRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Static front over the chat DAO (SwnDirect.roomDaoProvider). Callers name some members by the
 * one-letter names they were written with; each of those hands on to the named member.
 */
public final class ChatStore {
    /**
     * user_info_action values of the messages that start and end a group call.
     */
    private static final List<Integer> CALL_ACTIONS = Arrays.asList(2, 3);

    /**
     * Every stored message, as the summary the chat screen shows.
     */
    private static final Subject<ChatSummary> changes = PublishSubject.<ChatSummary>create().toSerialized();

    private ChatStore() {
    }

    private static AbstractQueryDao dao() {
        return SwnDirect.getInstance().roomDaoProvider;
    }

    public static boolean isChatLocked(String chatId) {
        com.framework.core.db.room.models.Chat chat = dao().findAlertById(chatId);
        return chat != null && chat.isLocked;
    }

    public static void unlockChat(String chatId) {
        dao().deleteTemporary(chatId);
    }

    /**
     * Moves the chat row, its messages and its participants from oldChatId to newChatId.
     */
    public static void renameChat(String oldChatId, String newChatId) {
        dao().removeByPair(oldChatId, newChatId);
    }

    /**
     * The number of unviewed messages of one chat.
     */
    public static int getUnreadCount(String chatId) {
        return dao().deleteByName(chatId);
    }

    public static boolean isFavorite(String chatId) {
        com.framework.core.db.room.models.Chat chat = dao().findAlertById(chatId);
        return chat != null && chat.isFavorite;
    }

    public static void setFavorite(String chatId, boolean favorite) {
        dao().updateFlag(chatId, favorite);
    }

    /**
     * Drops the participant rows of one chat; the caller stores the current ones next.
     */
    public static void markSynced(String chatId) {
        dao().deleteCache(chatId);
    }

    /**
     * Deletes the chat row with all its messages and participants.
     */
    public static void deleteLocalChat(String chatId) {
        dao().removeEntries(chatId);
    }

    /**
     * The newest message of the chat that starts or ends a group call, or null.
     */
    public static ChatMessage findLastCallAction(String chatId) {
        return dao().findChatByIds(chatId, CALL_ACTIONS);
    }

    public static com.framework.core.db.room.models.Chat findChat(String chatId) {
        return dao().findAlertById(chatId);
    }

    public static List<ChatParticipantRow> loadParticipantEntities(String chatId) {
        return dao().getChatMessages(chatId);
    }

    public static Collection<String> getParticipantEndpoints(String chatId) {
        List<String> endpoints = new ArrayList<>();
        for (ChatParticipantEntity participant : dao().getParticipants(chatId)) {
            endpoints.add(participant.userId);
        }
        return endpoints;
    }

    /**
     * Marks every message with this hash as SENT.
     */
    public static void markSent(int messageHash) {
        dao().queryIntRange(Chat.MessageStatus.SENT.ordinal(), messageHash);
    }

    /**
     * The delivery state of the message with this hash; PENDING while none is stored.
     */
    public static int resolveStatus(int messageHash) {
        List<ChatMessage> messages = getMessagesByHash(messageHash);
        return messages.isEmpty() ? Chat.MessageStatus.PENDING.ordinal() : messages.get(0).deliveryState;
    }

    public static List<ChatMessage> getMessagesByHash(int messageHash) {
        return dao().getChatsByType(messageHash);
    }

    public static void deleteMessage(String chatId, int messageHash) {
        dao().updateIntValue(chatId, messageHash);
    }

    public static void deleteMessagesByHash(int messageHash) {
        for (ChatMessage message : getMessagesByHash(messageHash)) {
            deleteMessage(message.chatId, messageHash);
        }
    }

    public static void removeParticipant(String chatId, String participantId) {
        dao().updateStringValue(chatId, participantId);
    }

    /**
     * The stored name of a chat user, or null when the user is unknown.
     */
    public static String findDisplayName(String userId) {
        ParticipantEntity user = dao().findUserById(userId);
        return user == null ? null : user.userName;
    }

    public static Observable<ChatSummary> observeChatChanges() {
        return changes.hide();
    }

    /**
     * Publishes a message that was just stored.
     */
    public static void onMessageSaved(ChatMessage message) {
        String sipEndpoint = SwnDirect.getInstance().sessionManager.getSipEndpoint();
        CallInfo2 media = TextUtils.isEmpty(message.mediaUrl) ? null
                : new CallInfo2(message.mediaUrl, message.mediaName, message.mediaMimeType);
        changes.onNext(new ChatSummary((int) message.id, TextUtils.equals(sipEndpoint, message.senderId),
                message.isViewed, message.senderName, message.created.getTime(), message.chatMessage,
                message.deliveryState, message.messageType, media, message.userInfoAction,
                message.userInfoCallStarted, message.userInfoCallDuration, message.messageHash,
                message.chatId, message.senderId));
    }
}
