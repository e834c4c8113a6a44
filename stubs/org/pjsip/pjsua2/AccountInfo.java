package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: an account's id and registration state.
 */
public class AccountInfo {
    private final int id;
    private final boolean regIsActive;

    AccountInfo(int id, boolean regIsActive) {
        this.id = id;
        this.regIsActive = regIsActive;
    }

    public int getId() {
        return id;
    }

    /** True while the last REGISTER succeeded with a non-zero expiry. */
    public boolean getRegIsActive() {
        return regIsActive;
    }
}
