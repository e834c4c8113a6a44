/*
 * Holds a status code with its message and details; code defaults to 0.
 */
package com.chat.model;

public final class StatusInfo {
    public int code;
    public String message;
    public String details;

    public StatusInfo() {
    }

    public StatusInfo(int code) {
        this.code = code;
    }
}
