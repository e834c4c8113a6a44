package com.framework.core.call.types;

/**
 * Kind of a voice call: an incoming express or geo call, or a call placed to a message board.
 */
public enum MessageItemType {
    EXPRESS_VOICE,
    GEO_VOICE,
    SHARED_MESSAGE,
    CUSTOMER_SUPPORT,
    IVR_MESSAGE
}
