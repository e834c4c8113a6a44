package com.framework.core.call.state;

/**
 * The state of the one call the app tracks at a time, voice or chat.
 */
public enum CallState {
    INACTIVE,
    RINGING,
    ACTIVE
}
