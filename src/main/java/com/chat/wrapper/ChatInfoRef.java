/*
 * Wraps one UserListResult in a public field set by the constructor.
 */
package com.chat.wrapper;

import com.chat.model.UserListResult;

public final class ChatInfoRef {
    public UserListResult info;

    public ChatInfoRef(UserListResult info) {
        this.info = info;
    }
}
