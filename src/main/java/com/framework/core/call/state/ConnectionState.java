package com.framework.core.call.state;

/**
 * Whether the conference of a connected voice call can be joined: NONE until a DTMF message
 * arrives (AVAILABLE), ACTIVE once its key has been sent.
 */
public enum ConnectionState {
    NONE,
    AVAILABLE,
    ACTIVE
}
