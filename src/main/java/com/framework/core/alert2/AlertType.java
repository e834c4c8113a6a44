/*
 * Four alert kinds, each with a display description; their stored codes come from AlertTypeMapper.
 */
package com.framework.core.alert2;

public enum AlertType {

    EXPRESS_MESSAGE("Express Message"),
    INCOMING_CALL("Incoming Call"),
    REJECTED_CALL("Rejected Call"),
    MISSED_CALL("Missed Call");

    public String description;

    AlertType(String description) {
        this.description = description;
    }
}
