package com.framework.core.sip;

/**
 * A registration result of a SIP account: registered is true while the registration is active,
 * statusCode is the SIP status of the last REGISTER.
 */
public final class ChatStatusEvent {
    public final int accountId;
    public final boolean registered;
    public final boolean isUpdate;
    public final int statusCode;
    public final String errorReason;

    public ChatStatusEvent(int accountId, boolean registered, boolean isUpdate, int statusCode, String errorReason) {
        this.accountId = accountId;
        this.registered = registered;
        this.isUpdate = isUpdate;
        this.statusCode = statusCode;
        this.errorReason = errorReason;
    }
}
