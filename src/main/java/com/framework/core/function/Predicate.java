/*
 * Tests a single value and returns true when it satisfies the condition.
 */
package com.framework.core.function;

public interface Predicate<Value> {

    boolean satisfied(Value value);

}
