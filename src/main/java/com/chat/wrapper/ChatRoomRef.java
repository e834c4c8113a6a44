/*
 * Bundles a chat id with its type, unread count and position in public fields, all set at
 * construction; the title is held privately.
 */
package com.chat.wrapper;

public final class ChatRoomRef {
    public String chatId;
    public int position;
    public int type;
    public int unreadCount;
    private String title;

    public ChatRoomRef(String chatId, String title, int type, int unreadCount, int position) {
        this.chatId = chatId;
        this.title = title;
        this.type = type;
        this.unreadCount = unreadCount;
        this.position = position;
    }
}
