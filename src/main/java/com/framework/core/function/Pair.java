/*
 * Holds two values immutably and compares them by value: two pairs are equal when both components
 * match under Objects.equals (nulls included), and the hash combines both, so pairs can serve as
 * map or set keys.
 */
package com.framework.core.function;

import java.util.Objects;

public final class Pair<First, Second> {

    public final First first;
    public final Second second;

    public Pair(First first, Second second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(final Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof Pair) {
            final Pair pair = (Pair) object;
            return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(first, second);
    }

}
