/*
 * Pairs a UserListResult with a pinned flag; both fields are public and mutable.
 */
package com.chat.wrapper;

import com.chat.model.UserListResult;

public final class ChatInfoHolder {
    public boolean pinned;
    public UserListResult info;

    public ChatInfoHolder(UserListResult info, boolean pinned) {
        this.info = info;
        this.pinned = pinned;
    }
}
