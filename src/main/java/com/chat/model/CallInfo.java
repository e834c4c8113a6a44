/*
 * Serializable holder for one call's identity, state and audio flags, built from a URI.
 * parseUserName extracts the user part of a "scheme:user@host" string. toString prints userName,
 * callId, callState and retryCounter on separate lines.
 */
package com.chat.model;

import java.io.Serializable;
import java.util.Locale;

public final class CallInfo implements Serializable {
    public String userName;

    public String token;
    public String remoteId;
    public String displayName;

    public String uri;
    public int callId;
    public int callState;
    public int mediaState;

    public boolean speaker;
    public boolean muted;

    /**
     * Starts at 0; nothing in this class changes it.
     */
    public int retryCounter = 0;

    public CallInfo(String uri) {
        this.uri = uri;
    }

    /**
     * Returns "" for null, empty, no ':' or '@', or a first ':' after the first '@'. For example,
     * "sip:alice@host" gives "alice".
     */
    public static String parseUserName(String string) {
        if (string == null || string.isEmpty() || !string.contains(":") || !string.contains("@") ||
                string.indexOf(":") > string.indexOf("@"))
            return "";

        return string.substring(string.indexOf(":") + 1, string.indexOf("@"));
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "userName = %s\n" +
                        "callId = %d\n" +
                        "callState = %d\n" +
                        "retryCounter = %d"
                , userName, callId, callState, retryCounter);
    }
}
