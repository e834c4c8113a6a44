/*
 * Holds a name with selected and muted flags, all public and set together by the constructor.
 */
package com.chat.wrapper;

public final class ChatSelection {
    public String name;
    public boolean selected;
    public boolean muted;

    public ChatSelection(String name, boolean selected, boolean muted) {
        this.name = name;
        this.selected = selected;
        this.muted = muted;
    }
}
