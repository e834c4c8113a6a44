package com.framework.core.common;

import java.util.function.Consumer;

/**
 * Holds a pjsua2 object for a try-with-resources block and frees it (its delete) on close.
 */
public final class PjResource<T> implements AutoCloseable {
    public final T value;
    private final Consumer<T> release;

    public PjResource(T value, Consumer<T> release) {
        this.value = value;
        this.release = release;
    }

    @Override
    public void close() {
        release.accept(value);
    }
}
