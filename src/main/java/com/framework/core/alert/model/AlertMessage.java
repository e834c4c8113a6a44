/*
 * Declares read-only accessors for an alert's ids (id, SMI, transaction), its type, sender and SIP
 * id, subject and text, call number, duration and option, vanish and viewed flags, and time stamp;
 * all are abstract, so a subclass supplies every value.
 */
package com.framework.core.alert.model;

import com.framework.core.alert2.AlertType;

import java.util.Date;

/**
 * Abstract value type of one alert; ImmutableAlertMessage holds the values and implements these
 * accessors.
 */
public abstract class AlertMessage {
    public abstract long getId();

    public abstract AlertType getType();

    public abstract String getSipId();

    public abstract long getSmi();

    public abstract long getTransactionId();

    public abstract String getSender();

    public abstract boolean getNeedVanish();

    public abstract boolean getIsViewed();

    public abstract String getSubject();

    public abstract String getMessage();

    public abstract String getDialNumber();

    public abstract String getCallDuration();

    public abstract String getCallOptionType();

    public abstract Date getTimestamp();
}
