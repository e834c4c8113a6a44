/*
 * Wraps a single Chat object in a public field set by the constructor.
 */
package com.chat.wrapper;

import com.chat.model.Chat;

public final class ChatMetaHolder {
    public Chat chat;

    public ChatMetaHolder(Chat chat) {
        this.chat = chat;
    }
}
