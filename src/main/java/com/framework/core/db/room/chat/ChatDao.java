package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.framework.core.db.room.TypeConverters;
import com.framework.core.db.room.models.Chat;
import com.framework.core.db.room.entity.ChatMessage;
import com.framework.core.db.room.models.ChatParticipantEntity;
import com.framework.core.db.room.models.ParticipantEntity;
import com.framework.core.db.room.records.ChatParticipantRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the chats, chat_messages, chat_users and participant tables. Method names do
 * not always match their SQL, so the comments below describe what each statement actually does.
 * Every write runs between database.d() and database.e(). e() sits in finally, so it runs even
 * when the write throws. f() is reached only when the write returned normally.
 */
public final class ChatDao extends AbstractQueryDao {
    final androidx.room.RoomDatabase database;
    private final androidx.room.EntityInsertionAdapter chatInsertAdapter;
    private final androidx.room.EntityInsertionAdapter messageInsertAdapter;
    private final androidx.room.EntityInsertionAdapter userInsertAdapter;
    private final androidx.room.EntityInsertionAdapter participantInsertAdapter;
    private final androidx.room.SharedSQLiteStatement deleteChatStatement;
    private final androidx.room.SharedSQLiteStatement deleteChatsByTypeStatement;
    private final androidx.room.SharedSQLiteStatement deleteMessagesByChatStatement;
    private final androidx.room.SharedSQLiteStatement deleteMessageStatement;
    private final androidx.room.SharedSQLiteStatement deleteParticipantsByChatStatement;
    private final androidx.room.SharedSQLiteStatement deleteParticipantStatement;
    private final androidx.room.SharedSQLiteStatement updateFavoriteStatement;
    private final androidx.room.SharedSQLiteStatement updateLockedStatement;
    private final androidx.room.SharedSQLiteStatement updateChatInfoStatement;
    private final androidx.room.SharedSQLiteStatement updateUnviewedStatement;
    private final androidx.room.SharedSQLiteStatement updateDeliveryStateStatement;
    private final androidx.room.SharedSQLiteStatement updateViewedStatement;
    private final androidx.room.SharedSQLiteStatement updateChatIdStatement;
    private final androidx.room.SharedSQLiteStatement updateMessagesChatIdStatement;
    private final androidx.room.SharedSQLiteStatement updateParticipantsChatIdStatement;

    public ChatDao(final androidx.room.RoomDatabase database) {
        super();
        this.database = database;
        // Chat rows use INSERT OR REPLACE. A row that clashes on a uniqueness constraint of chats
        // is replaced, not rejected. Bind indexes 1 to 9 must follow the column list order in the
        // SQL below.
        chatInsertAdapter = new androidx.room.EntityInsertionAdapter(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                          final Object obj) {
                final Chat value = (Chat) obj;
                if (value.chatId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.chatId);
                }
                if (value.chatName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.chatName);
                }
                statement.bindLong(3, value.chatType);
                // Booleans are stored as 1 or 0. Readers turn them back with
                // TypeConverters.toBoolean.
                statement.bindLong(4, value.isLocked ? 1 : 0);
                statement.bindLong(5, value.isFavorite ? 1 : 0);
                // created and updated must be non-null, or getTime throws NullPointerException.
                // Both are stored as milliseconds since the epoch and read back through
                // TypeConverters.toDate.
                statement.bindLong(6, value.created.getTime());
                statement.bindLong(7, value.updated.getTime());
                statement.bindLong(8, value.unviewedCounter);
                if (value.channelSipEndpoint == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.channelSipEndpoint);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `chats`(`chat_id`,`chat_name`,`chat_type`,`is_locked`,`is_favorite`,`created`,`updated`,`unviewed_counter`,`channel_sip_endpoint`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Message rows use INSERT OR ABORT. A clash on a uniqueness constraint fails the insert
        // instead of overwriting the stored message. Bind indexes 1 to 18 follow the column list
        // order.
        messageInsertAdapter = new androidx.room.EntityInsertionAdapter(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                          final Object obj) {
                final ChatMessage value = (ChatMessage) obj;
                // id is bound as given. The SQL wraps it in nullif(?, 0), so an id of 0 is stored
                // as NULL rather than as a literal 0.
                statement.bindLong(1, value.id);
                if (value.chatId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.chatId);
                }
                if (value.chatMessage == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.chatMessage);
                }
                statement.bindLong(4, value.messageType);
                statement.bindLong(5, value.deliveryState);
                if (value.senderId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.senderId);
                }
                if (value.senderName == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.senderName);
                }
                statement.bindLong(8, value.isViewed ? 1 : 0);
                if (value.mediaUrl == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.mediaUrl);
                }
                if (value.mediaName == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.mediaName);
                }
                if (value.mediaMimeType == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.mediaMimeType);
                }
                statement.bindLong(12, value.userInfoAction);
                if (value.userInfoCallStarted == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.userInfoCallStarted);
                }
                if (value.userInfoCallDuration == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.userInfoCallDuration);
                }
                if (value.rawMessage == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.rawMessage);
                }
                // messageHash is a plain int and is always bound, never null.
                statement.bindLong(16, value.messageHash);
                // created and received must be non-null, for the same reason as in the chat
                // adapter.
                statement.bindLong(17, value.created.getTime());
                statement.bindLong(18, value.received.getTime());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `chat_messages`(`id`,`chat_id`,`chat_message`,`message_type`,`delivery_state`,`sender_id`,`sender_name`,`is_viewed`,`media_url`,`media_name`,`media_mime_type`,`user_info_action`,`user_info_call_started`,`user_info_call_duration`,`raw_message`,`message_hash`,`created`,`received`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // User rows use INSERT OR REPLACE, so a clashing chat_users row is replaced.
        userInsertAdapter = new androidx.room.EntityInsertionAdapter(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                          final Object obj) {
                final ParticipantEntity value = (ParticipantEntity) obj;
                if (value.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.userId);
                }
                if (value.userName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.userName);
                }
                if (value.sipUserName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.sipUserName);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `chat_users`(`user_id`,`user_name`,`sip_user_name`) VALUES (?,?,?)";
            }
        };
        // Participant rows use INSERT OR REPLACE. participantRole is an int and is always bound.
        participantInsertAdapter = new androidx.room.EntityInsertionAdapter(database) {
            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
                          final Object obj) {
                final ChatParticipantEntity value = (ChatParticipantEntity) obj;
                if (value.chatId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.chatId);
                }
                if (value.userId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.userId);
                }
                statement.bindLong(3, value.role);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `chat_participants`(`chat_id`,`participant_id`,`participant_role`) VALUES (?,?,?)";
            }
        };
        deleteChatStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from chats where chat_id = ?";
            }
        };
        deleteChatsByTypeStatement = new androidx.room.SharedSQLiteStatement(database) {
            // Deletes every chat whose chat_type differs from the bound value, keeping only chats
            // of that one type.
            @Override
            public String createQuery() {
                return "delete from chats where chat_type <> ?";
            }
        };
        deleteMessagesByChatStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from chat_messages where chat_id = ?";
            }
        };
        deleteMessageStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes the messages of one chat that carry a given message_hash. Messages in
                // other chats with the same hash stay.
                return "delete from chat_messages where chat_id = ? and message_hash = ?";
            }
        };
        deleteParticipantsByChatStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from chat_participants where chat_id = ?";
            }
        };
        deleteParticipantStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from chat_participants where chat_id = ? and participant_id = ?";
            }
        };
        updateFavoriteStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update chats set is_favorite = ? where chat_id = ?";
            }
        };
        updateLockedStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update chats set is_locked = ? where chat_id = ?";
            }
        };
        updateChatInfoStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update chats set chat_name = ?, chat_type = ?, channel_sip_endpoint = ? where chat_id = ?";
            }
        };
        updateUnviewedStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update chats set unviewed_counter = ? where chat_id = ?";
            }
        };
        updateDeliveryStateStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matches on message_hash alone. Every message with that hash is updated, whatever
                // chat it belongs to.
                return "update chat_messages set delivery_state = ? where message_hash = ?";
            }
        };
        updateViewedStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Marks all messages of one chat with id up to and including the bound id, whether
                // or not they were already viewed.
                return "update chat_messages set is_viewed = ? where chat_id = ? and id <= ?";
            }
        };
        updateChatIdStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // This and the next two statements move rows from an old chat id to a new one.
                // Each is run by a separate method. Renaming only chats leaves messages and
                // participants under the old id, where the chat_id lookups below no longer find
                // them.
                return "update chats set chat_id = ? where chat_id = ?";
            }
        };
        updateMessagesChatIdStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update chat_messages set chat_id = ? where chat_id = ?";
            }
        };
        updateParticipantsChatIdStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update chat_participants set chat_id = ? where chat_id = ?";
            }
        };
    }

    /**
     * Inserts or replaces one Chat and returns the adapter's result unchanged.
     */
    @Override
    public long insertAlert(final Chat obj) {
        database.beginTransaction();
        try {
            final long _result = chatInsertAdapter.insertAndReturnId(obj);
            // Reached only when the insert returned normally. On an exception control goes
            // straight to the finally block.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts one ChatMessage with OR ABORT semantics and returns the adapter's result.
     */
    @Override
    public long insertChat(final ChatMessage obj) {
        database.beginTransaction();
        try {
            final long _result = messageInsertAdapter.insertAndReturnId(obj);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes every list entry within a single d()/e() pair. An exception on any entry skips f()
     * for the whole batch.
     */
    @Override
    public void saveChatUsers(final List<ParticipantEntity> list) {
        database.beginTransaction();
        try {
            userInsertAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes all participant rows within a single d()/e() pair, like saveChatUsers.
     */
    @Override
    public void updateParticipants(
            final List<ChatParticipantEntity> list) {
        database.beginTransaction();
        try {
            participantInsertAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the inherited removeEntries inside this class's d()/e() pair.
     */
    @Override
    public void removeEntries(final String str) {
        database.beginTransaction();
        try {
            super.removeEntries(str);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the inherited removeByPair inside the d()/e() pair.
     */
    @Override
    public void removeByPair(final String str, final String str1) {
        database.beginTransaction();
        try {
            super.removeByPair(str, str1);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the inherited updateCount inside the d()/e() pair.
     */
    @Override
    public void updateCount(final String str, final int value) {
        database.beginTransaction();
        try {
            super.updateCount(str, value);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes only the chats row. Messages and participants of that chat stay until deleteSessions
     * and deleteCache remove them. A null chatId matches nothing, since chat_id = NULL is never
     * true in SQL.
     */
    @Override
    public int deleteHistory(final String chatId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = deleteChatStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (chatId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            // e() runs before the statement is handed back through deleteChatStatement.a, and both
            // run even when execution throws.
            this.database.endTransaction();
            deleteChatStatement.release(statement);
        }
    }

    /**
     * Deletes every message of one chat and returns the count from statement.a().
     */
    @Override
    public int deleteSessions(final String chatId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = deleteMessagesByChatStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (chatId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            deleteMessagesByChatStatement.release(statement);
        }
    }

    /**
     * Deletes the messages of chatId whose message_hash equals messageId. The int is compared with
     * the hash column, not with id.
     */
    @Override
    public int updateIntValue(final String chatId,
                              final int messageId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = deleteMessageStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (chatId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, chatId);
            }
            statement.bindLong(2, messageId);
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            deleteMessageStatement.release(statement);
        }
    }

    /**
     * Deletes all participant rows of one chat. chat_users entries are left in place.
     */
    @Override
    public int deleteCache(final String chatId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = deleteParticipantsByChatStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (chatId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            deleteParticipantsByChatStatement.release(statement);
        }
    }

    /**
     * Deletes one participant, given by str, from one chat. A null on either side matches no row.
     */
    @Override
    public int updateStringValue(final String chatId, final String str) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = deleteParticipantStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (chatId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, chatId);
            }
            if (str == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            deleteParticipantStatement.release(statement);
        }
    }

    /**
     * The value comes first because placeholder 1 is in the set clause and placeholder 2 in the
     * where clause.
     */
    @Override
    public int updateFlag(final String chatId,
                          final boolean favorite) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateFavoriteStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            statement.bindLong(1, (favorite ? 1 : 0));
            if (chatId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateFavoriteStatement.release(statement);
        }
    }

    /**
     * Always writes 0 to is_locked for the given chat. No caller value is involved.
     */
    @Override
    public int deleteTemporary(final String chatId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateLockedStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            statement.bindLong(1, 0L);
            if (chatId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateLockedStatement.release(statement);
        }
    }

    /**
     * Placeholders are chat_name = str, chat_type = i, channel_sip_endpoint = str1, then chat_id
     * last. A null str or str1 stores NULL in that column. All other columns are left untouched.
     */
    @Override
    public int updateFourFields(final String chatId,
                                final String str,
                                final int i,
                                final String str1) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateChatInfoStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            statement.bindLong(2, i);
            if (str1 == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, str1);
            }
            if (chatId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateChatInfoStatement.release(statement);
        }
    }

    /**
     * Overwrites unviewed_counter with the given value and returns the number of chats changed,
     * not a count of messages.
     */
    @Override
    public int countByNameAndType(final String chatId,
                                  final int unviewedCounter) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateUnviewedStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            statement.bindLong(1, (long) unviewedCounter);
            if (chatId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, chatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateUnviewedStatement.release(statement);
        }
    }

    /**
     * Sets delivery_state on every message whose message_hash equals messageId, across all chats.
     */
    @Override
    public int queryIntRange(final int deliveryState,
                             final int messageId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateDeliveryStateStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            statement.bindLong(1, (long) deliveryState);
            statement.bindLong(2, messageId);
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateDeliveryStateStatement.release(statement);
        }
    }

    /**
     * Marks messages of chatId as viewed up to id l. For example, l = 42 marks ids 1 to 42 of that
     * chat and leaves id 43 and above unviewed.
     */
    @Override
    public int updateLongValue(final String chatId,
                               final long l) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateViewedStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            // is_viewed is always set to 1 here. There is no path that clears it.
            statement.bindLong(1, 1L);
            if (chatId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, chatId);
            }
            statement.bindLong(3, l);
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateViewedStatement.release(statement);
        }
    }

    /**
     * The new id fills the set placeholder and the old id the where placeholder, so the bind order
     * is the reverse of the parameter order.
     */
    @Override
    public int countByPair(String oldChatId,
                           String newChatId) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateChatIdStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (newChatId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, newChatId);
            }
            if (oldChatId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, oldChatId);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateChatIdStatement.release(statement);
        }
    }

    /**
     * str is the old chat id and str1 the new one, matching countByPair. Binding str1 first
     * follows the set-then-where placeholder order.
     */
    @Override
    public int updateByPair(String str, String str1) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateMessagesChatIdStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (str1 == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str1);
            }
            if (str == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateMessagesChatIdStatement.release(statement);
        }
    }

    /**
     * Moves participant rows from chat id str to str1, with the same argument order as the other
     * two rename methods.
     */
    @Override
    public int deleteByPair(String str, String str1) {
        final androidx.sqlite.db.SupportSQLiteStatement statement = updateParticipantsChatIdStatement.acquire();
        this.database.beginTransaction();
        try {
            int _total = 0;
            if (str1 == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str1);
            }
            if (str == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str);
            }
            _total = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
            updateParticipantsChatIdStatement.release(statement);
        }
    }

    /**
     * Returns all chats with the most recently updated first. The list is empty when the table has
     * no rows. This read does not use the d()/e() pair.
     */
    @Override
    public List<Chat> getAllAlerts() {
        final String _sql = "select * from chats order by updated desc";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
            // column names here must stay in step with the chats table.
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfName = _cursor.getColumnIndexOrThrow("chat_name");
            final int _columnIndexOfType = _cursor.getColumnIndexOrThrow("chat_type");
            final int _columnIndexOfLocked = _cursor.getColumnIndexOrThrow("is_locked");
            final int _columnIndexOfFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _columnIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _columnIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            final int _columnIndexOfUnviewed = _cursor.getColumnIndexOrThrow("unviewed_counter");
            final int _columnIndexOfSipEndpoint = _cursor.getColumnIndexOrThrow("channel_sip_endpoint");
            // The list is sized to the cursor's row count up front.
            final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Chat _item;
                _item = new Chat();
                final String _tmp;
                _tmp = _cursor.getString(_columnIndexOfId);
                _item.chatId = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfName);
                _item.chatName = _tmp_1;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_columnIndexOfType);
                _item.chatType = _tmp_2;
                final boolean _tmp_3;
                _tmp_3 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfLocked));
                _item.isLocked = _tmp_3;
                final boolean _tmp_4;
                _tmp_4 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfFavorite));
                _item.isFavorite = _tmp_4;
                final Date _tmp_5;
                final long _tmp_6;
                _tmp_6 = _cursor.getLong(_columnIndexOfCreated);
                _tmp_5 = TypeConverters.toDate(_tmp_6);
                _item.created = _tmp_5;
                final Date _tmp_7;
                final long _tmp_8;
                _tmp_8 = _cursor.getLong(_columnIndexOfUpdated);
                _tmp_7 = TypeConverters.toDate(_tmp_8);
                _item.updated = _tmp_7;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_columnIndexOfUnviewed);
                _item.unviewedCounter = _tmp_9;
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_columnIndexOfSipEndpoint);
                _item.channelSipEndpoint = _tmp_10;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first, then _statement.a() runs. Both happen even when reading
            // a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first matching chat, or null when none exists. A null chatId also yields null,
     * because chat_id = NULL matches nothing.
     */
    @Override
    public Chat findAlertById(final String chatId) {
        final String _sql = "select * from chats where chat_id = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            // binding type 1 marks the argument as NULL
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfName = _cursor.getColumnIndexOrThrow("chat_name");
            final int _columnIndexOfType = _cursor.getColumnIndexOrThrow("chat_type");
            final int _columnIndexOfLocked = _cursor.getColumnIndexOrThrow("is_locked");
            final int _columnIndexOfFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
            final int _columnIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _columnIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            final int _columnIndexOfUnviewed = _cursor.getColumnIndexOrThrow("unviewed_counter");
            final int _columnIndexOfSipEndpoint = _cursor.getColumnIndexOrThrow("channel_sip_endpoint");
            final Chat _result;
            if (_cursor.moveToFirst()) {
                _result = new Chat();
                final String _tmp;
                _tmp = _cursor.getString(_columnIndexOfId);
                _result.chatId = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfName);
                _result.chatName = _tmp_1;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_columnIndexOfType);
                _result.chatType = _tmp_2;
                final boolean _tmp_3;
                _tmp_3 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfLocked));
                _result.isLocked = _tmp_3;
                final boolean _tmp_4;
                _tmp_4 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfFavorite));
                _result.isFavorite = _tmp_4;
                final Date _tmp_5;
                final long _tmp_6;
                _tmp_6 = _cursor.getLong(_columnIndexOfCreated);
                _tmp_5 = TypeConverters.toDate(_tmp_6);
                _result.created = _tmp_5;
                final Date _tmp_7;
                final long _tmp_8;
                _tmp_8 = _cursor.getLong(_columnIndexOfUpdated);
                _tmp_7 = TypeConverters.toDate(_tmp_8);
                _result.updated = _tmp_7;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_columnIndexOfUnviewed);
                _result.unviewedCounter = _tmp_9;
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_columnIndexOfSipEndpoint);
                _result.channelSipEndpoint = _tmp_10;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Adds the positive unviewed counters of every chat except chatId. For example, counters 3, 0
     * and 5, with the 5 in the excluded chat, give 3.
     */
    @Override
    public int countByName(String chatId) {
        final String _sql = "select sum(unviewed_counter) from chats where unviewed_counter > 0 and chat_id <> ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            // With no qualifying chat, sum() still returns one row holding NULL, so moveToFirst
            // succeeds. The 0 fallback covers only an empty cursor. A null chatId also lands here,
            // since chat_id <> NULL is never true.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the messages of one chat, oldest created first, or an empty list.
     */
    @Override
    public List<ChatMessage> getChatsByName(final String chatId) {
        final String _sql = "select * from chat_messages where chat_id = ? order by created asc";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _columnIndexOfChatId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfMessage = _cursor.getColumnIndexOrThrow("chat_message");
            final int _columnIndexOfType = _cursor.getColumnIndexOrThrow("message_type");
            final int _columnIndexOfDelivery = _cursor.getColumnIndexOrThrow("delivery_state");
            final int _columnIndexOfSender = _cursor.getColumnIndexOrThrow("sender_id");
            final int _columnIndexOfSenderName = _cursor.getColumnIndexOrThrow("sender_name");
            final int _columnIndexOfViewed = _cursor.getColumnIndexOrThrow("is_viewed");
            final int _columnIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("media_url");
            final int _columnIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
            final int _columnIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_mime_type");
            final int _columnIndexOfAction = _cursor.getColumnIndexOrThrow("user_info_action");
            final int _columnIndexOfCallStarted = _cursor.getColumnIndexOrThrow("user_info_call_started");
            final int _columnIndexOfCallDuration = _cursor.getColumnIndexOrThrow("user_info_call_duration");
            final int _columnIndexOfRawMessage = _cursor.getColumnIndexOrThrow("raw_message");
            final int _columnIndexOfMessageHash = _cursor.getColumnIndexOrThrow("message_hash");
            final int _columnIndexOfCreateDate = _cursor.getColumnIndexOrThrow("created");
            final int _columnIndexOfReceiveDate = _cursor.getColumnIndexOrThrow("received");
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final long _tmp;
                // id is read as a long, while message_hash further down is read as an int,
                // matching the fields they fill.
                _tmp = _cursor.getLong(_columnIndexOfId);
                _item.id = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfChatId);
                _item.chatId = _tmp_1;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_columnIndexOfMessage);
                _item.chatMessage = _tmp_2;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_columnIndexOfType);
                _item.messageType = _tmp_3;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_columnIndexOfDelivery);
                _item.deliveryState = _tmp_4;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_columnIndexOfSender);
                _item.senderId = _tmp_5;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_columnIndexOfSenderName);
                _item.senderName = _tmp_6;
                final boolean _tmp_7;
                _tmp_7 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfViewed));
                _item.isViewed = _tmp_7;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_columnIndexOfMediaUrl);
                _item.mediaUrl = _tmp_8;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_columnIndexOfMediaName);
                _item.mediaName = _tmp_9;
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_columnIndexOfMimeType);
                _item.mediaMimeType = _tmp_10;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_columnIndexOfAction);
                _item.userInfoAction = _tmp_11;
                final String _tmp_12;
                _tmp_12 = _cursor.getString(_columnIndexOfCallStarted);
                _item.userInfoCallStarted = _tmp_12;
                final String _tmp_13;
                _tmp_13 = _cursor.getString(_columnIndexOfCallDuration);
                _item.userInfoCallDuration = _tmp_13;
                final String _tmp_14;
                _tmp_14 = _cursor.getString(_columnIndexOfRawMessage);
                _item.rawMessage = _tmp_14;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_columnIndexOfMessageHash);
                _item.messageHash = _tmp_15;
                final Date _tmp_16;
                final long _tmp_17;
                _tmp_17 = _cursor.getLong(_columnIndexOfCreateDate);
                _tmp_16 = TypeConverters.toDate(_tmp_17);
                _item.created = _tmp_16;
                final Date _tmp_18;
                final long _tmp_19;
                _tmp_19 = _cursor.getLong(_columnIndexOfReceiveDate);
                _tmp_18 = TypeConverters.toDate(_tmp_19);
                _item.received = _tmp_18;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every message whose message_hash equals the argument, from any chat. Without an
     * order by clause, row order is not fixed.
     */
    @Override
    public List<ChatMessage> getChatsByType(final int messageHash) {
        final String _sql = "select * from chat_messages where message_hash = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, messageHash);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _columnIndexOfChatId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfMessage = _cursor.getColumnIndexOrThrow("chat_message");
            final int _columnIndexOfType = _cursor.getColumnIndexOrThrow("message_type");
            final int _columnIndexOfDelivery = _cursor.getColumnIndexOrThrow("delivery_state");
            final int _columnIndexOfSender = _cursor.getColumnIndexOrThrow("sender_id");
            final int _columnIndexOfSenderName = _cursor.getColumnIndexOrThrow("sender_name");
            final int _columnIndexOfViewed = _cursor.getColumnIndexOrThrow("is_viewed");
            final int _columnIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("media_url");
            final int _columnIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
            final int _columnIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_mime_type");
            final int _columnIndexOfAction = _cursor.getColumnIndexOrThrow("user_info_action");
            final int _columnIndexOfCallStarted = _cursor.getColumnIndexOrThrow("user_info_call_started");
            final int _columnIndexOfCallDuration = _cursor.getColumnIndexOrThrow("user_info_call_duration");
            final int _columnIndexOfRawMessage = _cursor.getColumnIndexOrThrow("raw_message");
            final int _columnIndexOfMessageHash = _cursor.getColumnIndexOrThrow("message_hash");
            final int _columnIndexOfCreateDate = _cursor.getColumnIndexOrThrow("created");
            final int _columnIndexOfReceiveDate = _cursor.getColumnIndexOrThrow("received");
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final long _tmp;
                _tmp = _cursor.getLong(_columnIndexOfId);
                _item.id = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfChatId);
                _item.chatId = _tmp_1;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_columnIndexOfMessage);
                _item.chatMessage = _tmp_2;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_columnIndexOfType);
                _item.messageType = _tmp_3;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_columnIndexOfDelivery);
                _item.deliveryState = _tmp_4;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_columnIndexOfSender);
                _item.senderId = _tmp_5;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_columnIndexOfSenderName);
                _item.senderName = _tmp_6;
                final boolean _tmp_7;
                _tmp_7 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfViewed));
                _item.isViewed = _tmp_7;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_columnIndexOfMediaUrl);
                _item.mediaUrl = _tmp_8;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_columnIndexOfMediaName);
                _item.mediaName = _tmp_9;
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_columnIndexOfMimeType);
                _item.mediaMimeType = _tmp_10;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_columnIndexOfAction);
                _item.userInfoAction = _tmp_11;
                final String _tmp_12;
                _tmp_12 = _cursor.getString(_columnIndexOfCallStarted);
                _item.userInfoCallStarted = _tmp_12;
                final String _tmp_13;
                _tmp_13 = _cursor.getString(_columnIndexOfCallDuration);
                _item.userInfoCallDuration = _tmp_13;
                final String _tmp_14;
                _tmp_14 = _cursor.getString(_columnIndexOfRawMessage);
                _item.rawMessage = _tmp_14;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_columnIndexOfMessageHash);
                _item.messageHash = _tmp_15;
                final Date _tmp_16;
                final long _tmp_17;
                _tmp_17 = _cursor.getLong(_columnIndexOfCreateDate);
                _tmp_16 = TypeConverters.toDate(_tmp_17);
                _item.created = _tmp_16;
                final Date _tmp_18;
                final long _tmp_19;
                _tmp_19 = _cursor.getLong(_columnIndexOfReceiveDate);
                _tmp_18 = TypeConverters.toDate(_tmp_19);
                _item.received = _tmp_18;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all messages in one delivery state across every chat, oldest first and with no
     * limit.
     */
    @Override
    public List<ChatMessage> getChatsPage(final int deliveryState) {
        final String _sql = "select * from chat_messages where delivery_state = ? order by created asc";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, deliveryState);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _columnIndexOfChatId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfMessage = _cursor.getColumnIndexOrThrow("chat_message");
            final int _columnIndexOfType = _cursor.getColumnIndexOrThrow("message_type");
            final int _columnIndexOfDelivery = _cursor.getColumnIndexOrThrow("delivery_state");
            final int _columnIndexOfSender = _cursor.getColumnIndexOrThrow("sender_id");
            final int _columnIndexOfSenderName = _cursor.getColumnIndexOrThrow("sender_name");
            final int _columnIndexOfViewed = _cursor.getColumnIndexOrThrow("is_viewed");
            final int _columnIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("media_url");
            final int _columnIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
            final int _columnIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_mime_type");
            final int _columnIndexOfAction = _cursor.getColumnIndexOrThrow("user_info_action");
            final int _columnIndexOfCallStarted = _cursor.getColumnIndexOrThrow("user_info_call_started");
            final int _columnIndexOfCallDuration = _cursor.getColumnIndexOrThrow("user_info_call_duration");
            final int _columnIndexOfRawMessage = _cursor.getColumnIndexOrThrow("raw_message");
            final int _columnIndexOfMessageHash = _cursor.getColumnIndexOrThrow("message_hash");
            final int _columnIndexOfCreateDate = _cursor.getColumnIndexOrThrow("created");
            final int _columnIndexOfReceiveDate = _cursor.getColumnIndexOrThrow("received");
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final long _tmp;
                _tmp = _cursor.getLong(_columnIndexOfId);
                _item.id = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfChatId);
                _item.chatId = _tmp_1;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_columnIndexOfMessage);
                _item.chatMessage = _tmp_2;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_columnIndexOfType);
                _item.messageType = _tmp_3;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_columnIndexOfDelivery);
                _item.deliveryState = _tmp_4;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_columnIndexOfSender);
                _item.senderId = _tmp_5;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_columnIndexOfSenderName);
                _item.senderName = _tmp_6;
                final boolean _tmp_7;
                _tmp_7 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfViewed));
                _item.isViewed = _tmp_7;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_columnIndexOfMediaUrl);
                _item.mediaUrl = _tmp_8;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_columnIndexOfMediaName);
                _item.mediaName = _tmp_9;
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_columnIndexOfMimeType);
                _item.mediaMimeType = _tmp_10;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_columnIndexOfAction);
                _item.userInfoAction = _tmp_11;
                final String _tmp_12;
                _tmp_12 = _cursor.getString(_columnIndexOfCallStarted);
                _item.userInfoCallStarted = _tmp_12;
                final String _tmp_13;
                _tmp_13 = _cursor.getString(_columnIndexOfCallDuration);
                _item.userInfoCallDuration = _tmp_13;
                final String _tmp_14;
                _tmp_14 = _cursor.getString(_columnIndexOfRawMessage);
                _item.rawMessage = _tmp_14;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_columnIndexOfMessageHash);
                _item.messageHash = _tmp_15;
                final Date _tmp_16;
                final long _tmp_17;
                _tmp_17 = _cursor.getLong(_columnIndexOfCreateDate);
                _tmp_16 = TypeConverters.toDate(_tmp_17);
                _item.created = _tmp_16;
                final Date _tmp_18;
                final long _tmp_19;
                _tmp_19 = _cursor.getLong(_columnIndexOfReceiveDate);
                _tmp_18 = TypeConverters.toDate(_tmp_19);
                _item.received = _tmp_18;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the newest message of chatId whose user_info_action is in list, or null. The SQL
     * gets one placeholder per list entry. A null list throws at size(). An empty list yields in
     * (), which SQLite accepts and which matches nothing.
     */
    @Override
    public ChatMessage findChatByIds(final String chatId, final List<Integer> list) {
        final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("select * from chat_messages where chat_id = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and user_info_action in (");
        final int _inputSize = list.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by created desc limit 1");
        final String _sql = _stringBuilder.toString();
        // One slot for chatId plus one per list entry. For example, three actions give 4
        // arguments, with the actions at indexes 2 to 4.
        final int _argCount = 1 + _inputSize;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        // List values start at index 2 because index 1 holds chatId.
        int _argIndex = 2;
        for (final Integer _item : list) {
            if (_item == null) {
                // A null entry is bound as NULL. In an in list it never matches, so it adds no
                // rows.
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.intValue());
            }
            _argIndex++;
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _columnIndexOfChatId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfMessage = _cursor.getColumnIndexOrThrow("chat_message");
            final int _columnIndexOfType = _cursor.getColumnIndexOrThrow("message_type");
            final int _columnIndexOfDelivery = _cursor.getColumnIndexOrThrow("delivery_state");
            final int _columnIndexOfSender = _cursor.getColumnIndexOrThrow("sender_id");
            final int _columnIndexOfSenderName = _cursor.getColumnIndexOrThrow("sender_name");
            final int _columnIndexOfViewed = _cursor.getColumnIndexOrThrow("is_viewed");
            final int _columnIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("media_url");
            final int _columnIndexOfMediaName = _cursor.getColumnIndexOrThrow("media_name");
            final int _columnIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_mime_type");
            final int _columnIndexOfAction = _cursor.getColumnIndexOrThrow("user_info_action");
            final int _columnIndexOfCallStarted = _cursor.getColumnIndexOrThrow("user_info_call_started");
            final int _columnIndexOfCallDuration = _cursor.getColumnIndexOrThrow("user_info_call_duration");
            final int _columnIndexOfRawMessage = _cursor.getColumnIndexOrThrow("raw_message");
            final int _columnIndexOfMessageHash = _cursor.getColumnIndexOrThrow("message_hash");
            final int _columnIndexOfCreateDate = _cursor.getColumnIndexOrThrow("created");
            final int _columnIndexOfReceiveDate = _cursor.getColumnIndexOrThrow("received");
            final ChatMessage _result;
            if (_cursor.moveToFirst()) {
                _result = new ChatMessage();
                final long _tmp;
                _tmp = _cursor.getLong(_columnIndexOfId);
                _result.id = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfChatId);
                _result.chatId = _tmp_1;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_columnIndexOfMessage);
                _result.chatMessage = _tmp_2;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_columnIndexOfType);
                _result.messageType = _tmp_3;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_columnIndexOfDelivery);
                _result.deliveryState = _tmp_4;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_columnIndexOfSender);
                _result.senderId = _tmp_5;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_columnIndexOfSenderName);
                _result.senderName = _tmp_6;
                final boolean _tmp_7;
                _tmp_7 = TypeConverters.toBoolean(_cursor.getInt(_columnIndexOfViewed));
                _result.isViewed = _tmp_7;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_columnIndexOfMediaUrl);
                _result.mediaUrl = _tmp_8;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_columnIndexOfMediaName);
                _result.mediaName = _tmp_9;
                final String _tmp_10;
                _tmp_10 = _cursor.getString(_columnIndexOfMimeType);
                _result.mediaMimeType = _tmp_10;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_columnIndexOfAction);
                _result.userInfoAction = _tmp_11;
                final String _tmp_12;
                _tmp_12 = _cursor.getString(_columnIndexOfCallStarted);
                _result.userInfoCallStarted = _tmp_12;
                final String _tmp_13;
                _tmp_13 = _cursor.getString(_columnIndexOfCallDuration);
                _result.userInfoCallDuration = _tmp_13;
                final String _tmp_14;
                _tmp_14 = _cursor.getString(_columnIndexOfRawMessage);
                _result.rawMessage = _tmp_14;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_columnIndexOfMessageHash);
                _result.messageHash = _tmp_15;
                final Date _tmp_16;
                final long _tmp_17;
                _tmp_17 = _cursor.getLong(_columnIndexOfCreateDate);
                _tmp_16 = TypeConverters.toDate(_tmp_17);
                _result.created = _tmp_16;
                final Date _tmp_18;
                final long _tmp_19;
                _tmp_19 = _cursor.getLong(_columnIndexOfReceiveDate);
                _tmp_18 = TypeConverters.toDate(_tmp_19);
                _result.received = _tmp_18;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts the unviewed messages of one chat. count(*) always returns one row, so the result is
     * 0 rather than missing when nothing matches.
     */
    @Override
    public int deleteByName(String chatId) {
        final String _sql = "select count(*) from chat_messages where chat_id = ? and is_viewed = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        int _argIndex = 2;
        // 0 is the stored form of false for is_viewed.
        _statement.bindLong(_argIndex, 0L);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the stored user with that id, or null when there is none.
     */
    @Override
    public ParticipantEntity findUserById(final String userId) {
        final String _sql = "select * from chat_users where user_id = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("user_id");
            final int _columnIndexOfName = _cursor.getColumnIndexOrThrow("user_name");
            final int _columnIndexOfSipUserName = _cursor.getColumnIndexOrThrow("sip_user_name");
            final ParticipantEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new ParticipantEntity();
                final String _tmp;
                _tmp = _cursor.getString(_columnIndexOfId);
                _result.userId = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfName);
                _result.userName = _tmp_1;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_columnIndexOfSipUserName);
                _result.sipUserName = _tmp_2;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the raw participant rows of one chat, or an empty list.
     */
    @Override
    public List<ChatParticipantEntity> getParticipants(
            final String chatId) {
        final String _sql = "select * from chat_participants where chat_id = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _columnIndexOfChatId = _cursor.getColumnIndexOrThrow("chat_id");
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("participant_id");
            final int _columnIndexOfRole = _cursor.getColumnIndexOrThrow("participant_role");
            final List<ChatParticipantEntity> _result = new ArrayList<ChatParticipantEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatParticipantEntity _item;
                _item = new ChatParticipantEntity();
                final String _tmp;
                _tmp = _cursor.getString(_columnIndexOfChatId);
                _item.chatId = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfId);
                _item.userId = _tmp_1;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_columnIndexOfRole);
                _item.role = _tmp_2;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one chat's participants joined with their chat_users details. The inner join drops
     * any participant without a chat_users row. chat_id needs no alias because, of the two tables,
     * only chat_participants has that column.
     */
    @Override
    public List<ChatParticipantRow> getChatMessages(
            final String chatId) {
        final String _sql = "select i.participant_id as participantId, j.sip_user_name as sipUserName, j.user_name as userName, i.participant_role as participantRole from chat_participants as i join chat_users as j on i.participant_id = j.user_id where chat_id = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        if (chatId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, chatId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // These names are the aliases in the select list and must change together with it.
            final int _columnIndexOfId = _cursor.getColumnIndexOrThrow("participantId");
            final int _columnIndexOfSipUserName = _cursor.getColumnIndexOrThrow("sipUserName");
            final int _columnIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
            final int _columnIndexOfRole = _cursor.getColumnIndexOrThrow("participantRole");
            final List<ChatParticipantRow> _result = new ArrayList<ChatParticipantRow>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatParticipantRow _item;
                _item = new ChatParticipantRow();
                final String _tmp;
                _tmp = _cursor.getString(_columnIndexOfId);
                _item.participantId = _tmp;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_columnIndexOfSipUserName);
                _item.sipUserName = _tmp_1;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_columnIndexOfUserName);
                _item.userName = _tmp_2;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_columnIndexOfRole);
                _item.participantRole = _tmp_3;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observes the total of positive unviewed counters over all chats. The value is null, never 0,
     * while no chat has a counter above zero.
     */
    @Override
    public LiveData<Integer> observeCount() {
        final String _sql = "select sum(unviewed_counter) from chats where unviewed_counter > 0";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        return new UnviewedCountLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }
}
