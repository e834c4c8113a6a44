/*
 * Derives notification ids from the clock, so calls made in the same millisecond, or exactly a
 * multiple of 100 seconds apart, get the same id. If anything goes wrong, the error is logged and
 * the fixed id 4 is returned.
 */
package com.framework.ui.notification;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;

public final class NotificationIdGenerator {

    private final CallUtils callState;
    private final Logger logger;

    NotificationIdGenerator(Logger logger, CallUtils callState) {
        this.logger = logger;
        this.callState = callState;
    }

    /**
     * The name UiListener calls.
     */
    public final int nextId() {
        return nextNotificationId();
    }

    // Uses the last five digits of the current time as the id
    public final int nextNotificationId() {
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            // For example, a time ending in 01234 gives the substring 01234, which parses to 1234;
            // ids always fall between 0 and 99999.
            return Integer.valueOf(timestamp.substring(timestamp.length() - 5));
        } catch (Exception exception) {
            final String msg = getClass().getSimpleName();
            logger.error(msg, "Error provide alert notification id", exception);
            return 4;
        }
    }
}
