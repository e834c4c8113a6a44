/*
 * SIP message that describes a call: its type, timestamp, and room, call and session ids. It also
 * carries optional chat status, chat call details, one member and chat info. Type and timestamp
 * start at -1.
 */
package com.framework.core.sip.message.call;

import com.chat.model.CallInfo2;
import com.chat.model.StatusInfo;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.chat.ChatCallInfo;
import com.framework.core.sip.chat.ChatMember;

public class CallMessage implements SipMessage {

    public long timestamp = -1;
    public int type = -1;
    public String roomId;
    public String callId;
    public String sessionId;
    public CallInfo2 chatStatus;
    public ChatCallInfo chatCall;
    public ChatMember member;
    public StatusInfo chatInfo;
}
