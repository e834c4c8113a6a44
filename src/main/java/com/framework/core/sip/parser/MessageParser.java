/*
 * Contract for turning a raw message body into a SipMessage. The controller builds one
 * implementation per detected type.
 */
package com.framework.core.sip.parser;

import com.framework.core.sip.message.SipMessage;

public interface MessageParser {
    SipMessage parse(String content);
}
