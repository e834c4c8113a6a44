package com.framework.core.sip.message.empty;

import com.framework.core.sip.message.SipMessage;

import java.util.List;

/**
 * Lockbox SIP push asking for files to be downloaded; tokens stays null when the body could not
 * be parsed.
 */
public class LockboxDownloadMessage implements SipMessage {

    public List<String> tokens;
}
