/*
 * Runs a side effect that takes no input and returns nothing.
 */
package com.framework.core.function;

public interface Action {

    void execute();

}
