/*
 * Drops any call whose message is null and forwards the rest to a delegate with the same level,
 * tag and message. The one exception is the three-argument error method.
 */
package com.framework.core.logging;

public final class NullSafeLogger implements Logger {
    private final Logger delegate;

    /**
     * The delegate is not checked here, so a null one fails on the first call that has a non-null
     * message.
     */
    public NullSafeLogger(Logger logger) {
        this.delegate = logger;
    }

    public final void error(String tag, String message) {
        if (message != null) {
            this.delegate.error(tag, message);
        }
    }

    public final void info(String tag, String message) {
        if (message != null) {
            this.delegate.info(tag, message);
        }
    }

    public final void warning(String tag, String message) {
        if (message != null) {
            this.delegate.warning(tag, message);
        }
    }

    public final void debug(String tag, String message) {
        if (message != null) {
            this.delegate.debug(tag, message);
        }
    }

    /**
     * With a null throwable, the call is sent to the delegate's debug method instead of error. For
     * example, error("Net", "timeout", null) becomes debug("Net", "timeout").
     */
    public final void error(String tag, String message, Throwable throwable) {
        if (message != null) {
            if (throwable != null) {
                this.delegate.error(tag, message, throwable);
            } else {
                this.delegate.debug(tag, message);
            }
        }
    }
}
