/*
 * Holds a value that may be null and gives null-aware helpers for defaults, transformation and
 * branching. Presence always means value != null. of, ofNullable and empty all go through the same
 * constructor, so an empty holder from any of them equals every other empty holder.
 */
package com.framework.core.common.functional;

import com.framework.core.function.Action;
import com.framework.core.function.Consumer;
import com.framework.core.function.Transformer;

import java.util.Objects;

public final class Optional<Value> {
    public final Value value;

    public static <Value> Optional<Value> of(Value value) {
        return new Optional<>(value);
    }

    public static <Value> Optional<Value> ofNullable(Value value) {
        return new Optional<>(value);
    }

    public static <Value> Optional<Value> empty() {
        return new Optional<>(null);
    }

    private Optional(Value value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public Value orElse(Value constant) {
        return isPresent() ? value : constant;
    }

    /**
     * Throws a plain RuntimeException when empty, so callers that cannot be sure should use orElse
     * or ifPresent instead.
     */
    public Value get() {
        if (!isPresent()) throw new RuntimeException("Value is absent");
        return value;
    }

    /**
     * The given throwable instance itself is thrown, so it is built before the check even when a
     * value is present.
     */
    public <E extends Throwable> Value orElseThrow(E errorToThrow) throws E {
        if (!isPresent()) throw errorToThrow;
        return value;
    }

    /**
     * A null transformer result produces an empty Optional, because presence is checked on the
     * stored value.
     */
    public <To> Optional<To> map(Transformer<Value, To> transformer) {
        return isPresent() ? Optional.of(transformer.transform(value)) : Optional.<To>empty();
    }

    /**
     * The transformer's Optional is returned directly, without wrapping it again.
     */
    public <To> Optional<To> flatMap(Transformer<Value, Optional<To>> transformer) {
        return isPresent() ? transformer.transform(value) : Optional.<To>empty();
    }

    public void ifPresent(Consumer<Value> consumer) {
        if (isPresent()) consumer.execute(value);
    }

    /**
     * Exactly one of the two callbacks runs.
     */
    public void ifPresentOrElse(Consumer<Value> consumer, Action action) {
        if (isPresent()) consumer.execute(value);
        else action.execute();
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object instanceof Optional) {
            return Objects.equals(value, ((Optional) object).value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every empty Optional hashes to 0, which is consistent with equals treating all empties
        // as equal.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "Optional{" +
                "value=" + value +
                '}';
    }
}
