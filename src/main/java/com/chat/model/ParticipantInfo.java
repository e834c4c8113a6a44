/*
 * A Parcelable user record identified only by sipEndpoint: equals and hashCode ignore name,
 * username and online status. writeToParcel and the private Parcel constructor move the four
 * fields in one fixed order, and CREATOR exposes that constructor to Android. fromContact builds
 * an instance from a ChatMember.
 */
package com.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.framework.core.sip.chat.ChatMember;

public final class ParticipantInfo implements Parcelable {

    public String name;
    public boolean onlineStatus;
    public String sipUserName;
    public String sipEndpoint;

    public ParticipantInfo() {
    }

    public ParticipantInfo(String sipEndpoint) {
        this.sipEndpoint = sipEndpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParticipantInfo that = (ParticipantInfo) o;
        // Requires this sipEndpoint to be non-null. For example, "Ann" and "Ann L." with the same
        // endpoint compare equal.
        return sipEndpoint.equals(that.sipEndpoint);
    }

    @Override
    public String toString() {
        return "ParticipantInfo{" +
                "name='" + name + '\'' +
                ", onlineStatus=" + onlineStatus +
                ", sipUserName='" + sipUserName + '\'' +
                ", sipEndpoint='" + sipEndpoint + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Requires a non-null sipEndpoint, matching equals.
        return sipEndpoint.hashCode();
    }

    /**
     * The read order must mirror writeToParcel exactly; reordering either side shifts values into
     * the wrong fields.
     */
    private ParticipantInfo(Parcel source) {
        name = source.readString();
        // Only the int 1 written below reads back as true.
        onlineStatus = source.readInt() == 1;
        sipUserName = source.readString();
        sipEndpoint = source.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(onlineStatus ? 1 : 0);
        dest.writeString(sipUserName);
        dest.writeString(sipEndpoint);
    }

    public static final Parcelable.Creator<ParticipantInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public ParticipantInfo createFromParcel(Parcel source) {return new ParticipantInfo(source);}

        @Override
        public ParticipantInfo[] newArray(int size){return new ParticipantInfo[size];}
    };

    /**
     * memberId becomes name, number becomes sipEndpoint, and displayName becomes sipUserName;
     * onlineStatus stays false.
     */
    public static ParticipantInfo fromContact(ChatMember info) {
        final ParticipantInfo result = new ParticipantInfo();
        result.name = info.memberId;
        result.sipEndpoint = info.number;
        result.sipUserName = info.displayName;
        return result;
    }
}
