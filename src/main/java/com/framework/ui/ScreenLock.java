/*
 * Holds a wake lock and a keyguard lock together so callers can pass both as one immutable value.
 */
package com.framework.ui;

import android.app.KeyguardManager;
import android.os.PowerManager;

public final class ScreenLock {
    public final PowerManager.WakeLock wakeLock;
    public final KeyguardManager.KeyguardLock keyguardLock;

    public ScreenLock(PowerManager.WakeLock wakeLock, KeyguardManager.KeyguardLock keyguardLock) {
        this.wakeLock = wakeLock;
        this.keyguardLock = keyguardLock;
    }
}
