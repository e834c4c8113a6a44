/*
 * Declares, as abstract methods for a subclass to implement, the queries on alerts (Chat), chat
 * messages, chat users and chat participants, and adds a few concrete helpers that chain several
 * of those queries in a fixed order. The helpers keep no state and pass their arguments straight
 * through. Which SQL runs, and whether the chained calls share a transaction, is decided entirely
 * by the subclass. removeByPair and removeEntries discard the counts the abstract calls return.
 */
package com.framework.core.db.room.chat;

import androidx.lifecycle.LiveData;

import com.framework.core.db.room.models.Chat;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.db.room.models.ChatParticipantEntity;
import com.framework.core.db.room.models.ParticipantEntity;
import com.framework.core.db.room.records.ChatParticipantRow;

import java.util.List;

public abstract class AbstractQueryDao {
    abstract public int countByPair(String sipId, String smi);

    abstract public int updateByPair(String sipId, String smi);

    abstract public int deleteByPair(String sipId, String smi);

    /**
     * Runs the count, the update and the delete for the same sipId and smi pair in that order, so
     * the first two still see the rows the delete then removes; the caller gets none of the three
     * results and cannot tell whether any row matched.
     */
    public void removeByPair(String sipId, String smi) {
        countByPair(sipId, smi);
        updateByPair(sipId, smi);
        deleteByPair(sipId, smi);
    }

    abstract public int queryIntRange(int start, int end);

    abstract public int updateIntValue(String key, int value);

    abstract public int updateLongValue(String key, long value);

    abstract public int updateStringValue(String key, String value);

    abstract public int updateFourFields(String key, String value, int type, String extra);

    abstract public int updateFlag(String sql, boolean isViewed);

    abstract public int countByName(String sql);

    abstract public int countByNameAndType(String name, int type);

    public void updateCount(String sql, int type) {
        updateLongValue(sql, type);

        int count = deleteByName(sql);
        countByNameAndType(sql, count);
    }

    abstract public int deleteByName(String name);

    abstract public List<Chat> getAllAlerts();

    abstract public LiveData<Integer> observeCount();

    abstract public Chat findAlertById(String id);

    abstract public long insertAlert(Chat alert);

    /**
     * Deletes history, then sessions, then cache for the alias as three separate calls, ignoring
     * their counts; if one throws, the later ones never run, and undoing the earlier ones depends
     * on a transaction the subclass or caller provides.
     */
    public void removeEntries(String alias) {
        deleteHistory(alias);
        deleteSessions(alias);
        deleteCache(alias);
    }

    abstract public int deleteHistory(String alias);

    abstract public int deleteSessions(String alias);

    abstract public int deleteCache(String alias);

    abstract public int deleteTemporary(String param);

    abstract public List<ChatMessage> getChatsByType(int chatType);

    abstract public List<ChatMessage> getChatsByName(String chatName);

    abstract public List<ChatMessage> getChatsPage(int offset);

    abstract public ChatMessage findChatByIds(String chatId, List<Integer> transactionIds);

    abstract public long insertChat(ChatMessage chat);

    abstract public List<ChatParticipantEntity> getParticipants(String chatId);

    abstract public List<ChatParticipantRow> getChatMessages(String chatId);

    abstract public ParticipantEntity findUserById(String userId);

    abstract public void saveChatUsers(List<ParticipantEntity> users);

    abstract public void updateParticipants(List<ChatParticipantEntity> participantEntityList);
}
