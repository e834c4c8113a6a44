/*
 * Forwards each call to a delegate only when that level's flag is set. All four flags are final
 * and set to true in the constructor, so as written every call reaches the delegate unchanged.
 */
package com.framework.core.logging;

public final class LevelFilterLogger implements Logger {
    private final boolean debugEnabled;
    private final boolean errorEnabled;
    private final boolean infoEnabled;
    private final Logger delegate;
    private final boolean warningEnabled;

    /**
     * There is no null check, so a null delegate causes a NullPointerException on the first call.
     */
    public LevelFilterLogger(Logger logger) {
        delegate = logger;
        errorEnabled = true;
        infoEnabled = true;
        warningEnabled = true;
        debugEnabled = true;
    }

    public final void error(String tag, String message) {
        if (errorEnabled) {
            delegate.error(tag, message);
        }
    }

    public final void info(String tag, String message) {
        if (infoEnabled) {
            delegate.info(tag, message);
        }
    }

    public final void warning(String tag, String message) {
        if (warningEnabled) {
            delegate.warning(tag, message);
        }
    }

    public final void debug(String tag, String message) {
        if (debugEnabled) {
            delegate.debug(tag, message);
        }
    }

    public final void error(String tag, String message, Throwable throwable) {
        if (debugEnabled) {
            delegate.error(tag, message, throwable);
        }
    }
}
