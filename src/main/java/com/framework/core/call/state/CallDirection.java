package com.framework.core.call.state;

/**
 * Direction of a call, an int so that it can be reset to 0 (no call) and used as a case label.
 */
public final class CallDirection {
    public static final int INCOMING = 1;
    public static final int OUTGOING = 2;

    private CallDirection() {
    }
}
