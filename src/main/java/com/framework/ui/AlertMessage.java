/*
 * Holds the texts and cancelable flag of one alert for the dialog layer. The fields are public and
 * mutable and are set after construction. Two messages are equal when the flag and every text
 * field match.
 */
package com.framework.ui;

/**
 * Data consumed by Dialog manager
 */
public final class AlertMessage {

    // message, title and optional dialog texts
    public String message, title, actionText, subtitle, footer;

    /**
     * Defaults to true; BaseActivity.showAlert drops any message whose flag is false.
     */
    public boolean cancelable = true;

    public AlertMessage(String message) {
        this.message = message;
    }

    public AlertMessage(String title, String message) {
        this(message);
        this.title = title;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;

        if (other instanceof AlertMessage) {
            AlertMessage alertData = (AlertMessage) other;
            return cancelable == alertData.cancelable &&
                    equalsNullable(title, alertData.title) &&
                    equalsNullable(message, alertData.message) &&
                    equalsNullable(subtitle, alertData.subtitle) &&
                    equalsNullable(actionText, alertData.actionText) &&
                    equalsNullable(footer, alertData.footer);
        } else return false;
    }

    /**
     * Two nulls match and a null never matches a non-null; otherwise String.equals decides.
     */
    private static boolean equalsNullable(Object a, Object b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }
}
