/*
 * Holds one public boolean flag, enabled, which starts true.
 */
package com.chat.wrapper;

public final class ChatFlagHolder {
    public boolean enabled = true;
}
