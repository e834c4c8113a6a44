/*
 * Accepts one value and acts on it without returning anything; EmptyAction implements it as a
 * no-op.
 */
package com.framework.core.function;

public interface Consumer<Value> {

    void execute(Value value);

}
