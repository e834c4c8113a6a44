package com.framework.core.logging;

/**
 * Sink that takes a tag and a message at one of four levels.
 */
public interface Logger {
    void error(String tag, String message);

    void error(String tag, String message, Throwable throwable);

    void info(String tag, String message);

    void warning(String tag, String message);

    void debug(String tag, String message);

    /**
     * The level-less form some callers use; it logs at info level.
     */
    default void log(String tag, String message) {
        info(tag, message);
    }
}
