package com.framework.core.sip.message.empty;

import com.framework.core.sip.message.SipMessage;

import java.util.List;

/**
 * Lockbox SIP push naming files to be deleted; tokens stays null when the body could not be
 * parsed.
 */
public class LockboxDeleteMessage implements SipMessage {

    public List<String> tokens;
}
