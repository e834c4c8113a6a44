package com.framework.core;

/**
 * Credentials passed to PushModule; neither field is checked for null.
 */
public final class UserCredentials {
    public final String username;
    public final String password;
    /**
     * The names callers read: senderId is the first value (the push sender id, GooglePushRegistrationService)
     * and appName the second (the app name sent with the device, SessionManager).
     */
    public final String senderId;
    public final String appName;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
        this.senderId = username;
        this.appName = password;
    }

}
