/*
 * One success value and five kinds of failure for a voice call attempt.
 */
package com.framework.core.call.types;

/**
 * Outcome of VoiceCallManager.initiateVoiceCall2.
 */
public enum CallResult {
    SUCCESS,
    FAILED,
    INVALID_PARAMETERS,
    GSM_CALL_ACTIVE,
    DENIED_BY_PREFERENCES,
    NO_PERMISSIONS
}
