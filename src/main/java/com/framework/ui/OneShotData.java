/*
 * Wraps a value so it is handled at most once. consumeOnce marks the wrapper consumed and then
 * calls the consumer; any later call does nothing. BaseActivity relies on this for LiveData events
 * that are delivered again to new observers.
 */
package com.framework.ui;

public final class OneShotData<T> {

    public T data;

    public boolean consumed;

    public static <T> OneShotData<T> of(T data) {
        return new OneShotData<>(data);
    }

    private OneShotData(T data) {
        this.data = data;
    }

    public final void consumeOnce(DataConsumer<T> dataConsumer) {
        if (consumed) return;

        // Set before the callback, so a throwing or re-entrant consumer still leaves the value
        // consumed.
        consumed = true;
        dataConsumer.consume(data);
    }

    /**
     * The name the file viewers call; hands on to consumeOnce.
     */
    public final void consume(DataConsumer<T> dataConsumer) {
        consumeOnce(dataConsumer);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (object instanceof OneShotData) {
            OneShotData<?> that = (OneShotData<?>) object;
            // Equal only when both the consumed flag and the data match, so the same data before
            // and after consumption compares unequal.
            return consumed == that.consumed && ((data == null && that.data == null) || (data != null && data.equals(that.data)));
        }
        return false;
    }

    @Override
    public final String toString() {
        return "OneShotDataWrapper{" +
                "shot=" + consumed +
                ", data=" + data +
                '}';
    }
}
