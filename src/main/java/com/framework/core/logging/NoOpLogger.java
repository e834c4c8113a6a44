/*
 * Implements every Logger method with an empty body, so any call produces no output and has no
 * side effect.
 */
package com.framework.core.logging;

public final class NoOpLogger implements Logger {
    public final void error(String tag, String message) {
    }

    public final void error(String tag, String message, Throwable throwable) {
    }

    public final void info(String tag, String message) {
    }

    public final void warning(String tag, String message) {
    }

    public final void debug(String tag, String message) {
    }
}
