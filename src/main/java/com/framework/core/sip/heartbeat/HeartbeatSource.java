/*
 * Supplies one heartbeat check as a Single of its HeartbeatResult.
 */
package com.framework.core.sip.heartbeat;

public interface HeartbeatSource {
    io.reactivex.Single<HeartbeatResult> fetchHeartbeatResult();
}
