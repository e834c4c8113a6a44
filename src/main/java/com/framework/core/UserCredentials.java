package com.framework.core;

/**
 * Credentials passed to PushModule; neither field is checked for null.
 */
public final class UserCredentials {
    public final String username;
    public final String password;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
