/*
 * Produces a value on each call to supply, taking no input.
 */
package com.framework.core.function;

public interface Supplier<Value> {

    Value supply();

}
