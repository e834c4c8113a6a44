/*
 * A process-wide logging facade. A single private instance forwards every call to a static
 * delegate installed with setDelegate. Until a delegate is set, or after it is set to null, all
 * calls are dropped silently rather than failing.
 */
package com.framework.core.logging;

public final class Log implements Logger {
    private static final Log INSTANCE = new Log();
    /**
     * Static, so every holder of the instance sees whichever delegate was installed most recently.
     */
    private static Logger delegate;

    public static void setDelegate(Logger logger) {
        delegate = logger;
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor makes getInstance the only way to obtain a Log.
     */
    private Log() {
    }

    public final void error(String tag, String message) {
        // The field is read once into a local variable, so the null check and the call use the
        // same logger even if setDelegate runs between them.
        Logger logger = delegate;
        if (logger != null) {
            logger.error(tag, message);
        }
    }

    public final void info(String tag, String message) {
        Logger logger = delegate;
        if (logger != null) {
            logger.info(tag, message);
        }
    }

    public final void warning(String tag, String message) {
        Logger logger = delegate;
        if (logger != null) {
            logger.warning(tag, message);
        }
    }

    public final void debug(String tag, String message) {
        Logger logger = delegate;
        if (logger != null) {
            logger.debug(tag, message);
        }
    }

    public final void error(String tag, String message, Throwable throwable) {
        Logger logger = delegate;
        if (logger != null) {
            logger.error(tag, message, throwable);
        }
    }
}
