package com.framework.core.call.types;

/**
 * How an outgoing voice call goes out: over data (SIP), over the phone network, or not at all.
 */
public final class CallRoute {
    public static final int DATA = 1;
    public static final int PSTN = 2;
    public static final int DENIED = 3;

    private CallRoute() {
    }
}
