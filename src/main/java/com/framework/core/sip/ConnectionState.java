/*
 * Lists three connection states: offline, connecting and online.
 */
package com.framework.core.sip;

public enum ConnectionState {
    STATE_OFFLINE,
    STATE_CONNECTING,
    STATE_ONLINE
}
