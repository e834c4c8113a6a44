/*
 * Fans each logging call out to every logger passed at construction, one after another, in the
 * order given. The tag, message and throwable are passed through unchanged.
 */
package com.framework.core.logging;

import java.util.Arrays;
import java.util.List;

public final class CompositeLogger implements Logger {
    private final List<Logger> loggers;

    public CompositeLogger(Logger... loggers) {
        // Arrays.asList wraps the varargs array as a fixed-size list. With no arguments the list
        // is empty, so every method does nothing.
        this.loggers = Arrays.asList(loggers);
    }

    public final void error(String tag, String message) {
        // There is no try block, so if one logger throws, the loggers after it are not called for
        // that message.
        for (Logger logger : this.loggers) {
            logger.error(tag, message);
        }
    }

    public final void info(String tag, String message) {
        for (Logger logger : this.loggers) {
            logger.info(tag, message);
        }
    }

    public final void warning(String tag, String message) {
        for (Logger logger : this.loggers) {
            logger.warning(tag, message);
        }
    }

    public final void debug(String tag, String message) {
        for (Logger logger : this.loggers) {
            logger.debug(tag, message);
        }
    }

    public final void error(String tag, String message, Throwable throwable) {
        for (Logger logger : this.loggers) {
            logger.error(tag, message, throwable);
        }
    }
}
