/*
 * Wraps a list of ChatSummary records, keeping the caller's list itself rather than a copy.
 */
package com.chat.wrapper;

import com.chat.history.ChatSummary;

import java.util.List;

public final class ChatMessageListHolder {
    public List<ChatSummary> messages;

    public ChatMessageListHolder(List<ChatSummary> messages) {
        this.messages = messages;
    }
}
