package com.framework.core.common;

/**
 * The one "something happened" value that signals, events and finished work carry. It holds no
 * data; every name below and every helper gives the same instance.
 */
public enum CommonEvents {
    INSTANCE;

    public static final CommonEvents SIGNAL = INSTANCE;
    public static final CommonEvents EVENT = INSTANCE;
    public static final CommonEvents HOME = INSTANCE;
    public static final CommonEvents DEFAULT = INSTANCE;
    public static final CommonEvents EMPTY = INSTANCE;
    public static final CommonEvents COMPLETED = INSTANCE;
    public static final CommonEvents NOTHING = INSTANCE;
    public static final CommonEvents SUCCESS = INSTANCE;
    public static final CommonEvents SESSION_ENDED = INSTANCE;
    public static final CommonEvents IDLE_TIMEOUT_DISABLED = INSTANCE;

    /**
     * Drops whatever it is given (a timer tick, an id, a loaded item) and gives the unit value,
     * for use as a map function; the names differ only by caller.
     */
    public static Object toSignal(Object ignored) {
        return INSTANCE;
    }

    public static Object toEvent(Object ignored) {
        return INSTANCE;
    }

    public static Object asEvent(Object ignored) {
        return INSTANCE;
    }

    public static Object publish(Object ignored) {
        return INSTANCE;
    }

    public static Object wrap(Object ignored) {
        return INSTANCE;
    }
}
