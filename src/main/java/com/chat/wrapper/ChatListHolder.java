/*
 * Wraps a list of ChatHistoryView entries, keeping the caller's list itself, not a copy.
 */
package com.chat.wrapper;

import com.chat.history.ChatHistoryView;

import java.util.List;

public final class ChatListHolder {
    public List<ChatHistoryView> chats;

    public ChatListHolder(List<ChatHistoryView> chats) {
        this.chats = chats;
    }
}
