package com.framework.core.common;

/**
 * The name ChatManager gives the unit value its streams start from: the same instance as
 * CommonEvents.INSTANCE.
 */
public final class Common {
    public static final CommonEvents INSTANCE = CommonEvents.INSTANCE;

    private Common() {
    }
}
