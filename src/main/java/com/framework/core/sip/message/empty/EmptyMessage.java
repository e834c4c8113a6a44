/*
 * SIP message with no fields: any two instances are equal and share one hash code, so they act as
 * a single value.
 */
package com.framework.core.sip.message.empty;

import com.framework.core.sip.message.SipMessage;

public class EmptyMessage implements SipMessage {

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof EmptyMessage;
    }

    @Override
    public int hashCode() {
        return EmptyMessage.class.hashCode();
    }
}
