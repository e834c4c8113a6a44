/*
 * Chat list entry that can travel through a Parcel. writeToParcel and the private parcel
 * constructor use the same field order, and any field added to one must go at the same place in
 * the other. Booleans travel as the ints 1 and 0. Identity rests only on chatId: two entries with
 * the same id are equal and hash alike whatever their names, counts or tags.
 */
package com.chat.history;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ChatHistoryView implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the private constructor; the platform looks this
     * field up by name.
     */
    public static final Creator<ChatHistoryView> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel in) {
            return new ChatHistoryView(in);
        }

        public final Object[] newArray(int size) {
            return new ChatHistoryView[size];
        }
    };
    public String chatName;
    public String chatId;
    public long dateUpdated;
    public List<String> tags;
    public int chatType;
    public int newMessageCount;
    public boolean locked;
    public boolean favorite;

    public ChatHistoryView() {}

    private ChatHistoryView(Parcel in) {
        this.chatId = in.readString();
        this.chatName = in.readString();
        this.dateUpdated = in.readLong();
        // Only the value 1 reads back as true.
        this.locked = in.readInt() == 1;
        this.favorite = in.readInt() == 1;
        this.newMessageCount = in.readInt();
        this.chatType = in.readInt();
        this.tags = new ArrayList();
        // readStringList fills the list it is given, so the list must exist first.
        in.readStringList(this.tags);
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chatId);
        dest.writeString(this.chatName);
        dest.writeLong(this.dateUpdated);
        dest.writeInt(this.locked?1:0);
        dest.writeInt(this.favorite?1:0);
        dest.writeInt(this.newMessageCount);
        dest.writeInt(this.chatType);
        dest.writeStringList(this.tags);
    }

    public final String toString() {
        return "ChatHistoryView{chatId='" + this.chatId + '\'' + ", chatName='" + this.chatName + '\'' + ", dateUpdated=" + this.dateUpdated + ", isLocked=" + this.locked + ", isFavorite=" + this.favorite + ", chatType=" + this.chatType + ", newMessageCount=" + this.newMessageCount + '}';
    }

    public final int hashCode() {
        // A null chatId hashes to 0, matching equals, where two null ids count as equal.
        return this.chatId == null?0:this.chatId.hashCode();
    }

    public final boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || !(obj instanceof ChatHistoryView)) return false;
        ChatHistoryView view = (ChatHistoryView)obj;
        return this.chatId == null?view.chatId == null:this.chatId.equals(view.chatId);
    }
}
