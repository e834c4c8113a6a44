package com.framework.core.call.state;

/**
 * The connection of a placed or answered call, mapped from the SIP invite state by
 * CallManager.toCallStatus.
 */
public enum CallConnectionState {
    NO_STATE,
    CONNECTING,
    RINGING,
    CONNECTED,
    DISCONNECTED
}
