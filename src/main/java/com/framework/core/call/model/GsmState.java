package com.framework.core.call.model;

/**
 * State of the phone's own (cellular) calls, from PhoneStateReceiver.
 */
public enum GsmState {
    GSM_IDLE,
    GSM_RINGING,
    GSM_ACTIVE
}
