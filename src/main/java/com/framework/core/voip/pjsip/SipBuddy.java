/*
 * Subclasses the pjsua2 Buddy, overriding both presence callbacks only to call the base
 * implementation.
 */
package com.framework.core.voip.pjsip;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.OnBuddyEvSubStateParam;

public final class SipBuddy extends Buddy {
    @Override
    public final void onBuddyState() {
        super.onBuddyState();
    }

    @Override
    public final void onBuddyEvSubState(OnBuddyEvSubStateParam prm) {
        super.onBuddyEvSubState(prm);
    }
}
