package com.framework.core.call.state;

/**
 * Kind of the current call held by CallManager.callMode.
 */
public final class CallMode {
    public static final int NONE = 0;
    public static final int VOICE = 1;
    public static final int CHAT = 2;

    private CallMode() {
    }
}
