/*
 * Wraps a single Chat in a public field set by the constructor.
 */
package com.chat.wrapper;

import com.chat.model.Chat;

public final class ChatHolder {
    public Chat chat;

    public ChatHolder(Chat chat) {
        this.chat = chat;
    }
}
