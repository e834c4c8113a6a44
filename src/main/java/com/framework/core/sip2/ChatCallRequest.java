package com.framework.core.sip2;

import java.util.Set;

/**
 * An outgoing chat call (or a join) as ChatCallManager builds it; SipService.startChatCall sends
 * it as an AccountData.
 */
public final class ChatCallRequest {
    public int account;
    /** The SIP domain of the endpoints. */
    public String domain;
    public Set<String> sipEndpoints;
    public String organizerEndpoint;
    public String callerEndpoint;
    public boolean joinCall;
    public String chatId;
    public String chatName;
}
