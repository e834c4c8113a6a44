package com.framework.core.call.model;

import com.framework.core.call.types.MessageItemType;
import com.framework.core.sip.message.coordinator.CoordinatorMessage;
import com.framework.core.sip.message.coordinator.DtmfMessage;

/**
 * One voice call, incoming (parsed from the INVITE by VoiceCallHelper) or placed to a message
 * board (MessageBoardMapper).
 */
public final class CallInfo {
    public MessageItemType type;
    /** The caller's number, from the remote URI. */
    public String number;
    /** The SIP user (or phone number) the call is placed to and matched against. */
    public String sipNumber;
    /** The name shown for the call: the subject of an incoming call, the board's name. */
    public String displayName;
    /** The call option and the transaction id, carried as "callOption#transactionId". */
    public String callOption;
    public String transactionId;
    public DtmfMessage dtmfMessage;
    public CoordinatorMessage coordinatorMessage;
}
