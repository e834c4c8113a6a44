/*
 * Marker interface with no methods, so parsed payload types can share one stream of SipMessage.
 */
package com.framework.core.sip.message;

public interface SipMessage {}
