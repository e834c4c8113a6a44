/*
 * Wraps one MessageInfo in a public field named state.
 */
package com.chat.wrapper;

import com.chat.model.MessageInfo;

public final class ChatStateHolder {
    public MessageInfo state;

    public ChatStateHolder(MessageInfo state) {
        this.state = state;
    }
}
