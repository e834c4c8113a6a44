/*
 * Holds three values in final fields; with no equals or hashCode override it compares by identity,
 * unlike Pair.
 */
package com.framework.core.function;

public final class Triple<First, Second, Third> {

    public final First first;
    public final Second second;
    public final Third third;

    public Triple(First first, Second second, Third third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

}
