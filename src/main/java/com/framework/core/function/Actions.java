/*
 * Provides a single shared no-op object that serves both as an Action and as a Consumer of any
 * value type.
 */
package com.framework.core.function;

@SuppressWarnings("unused")
public final class Actions {

    private static final EmptyAction EMPTY = new EmptyAction();

    /**
     * The same raw instance is returned for every Value type; the unchecked cast holds because
     * neither method reads its argument.
     */
    @SuppressWarnings("unchecked")
    public static <Value> EmptyAction<Value> empty() {
        return EMPTY;
    }

    public static final class EmptyAction<Value> implements Action, Consumer<Value> {

        private EmptyAction() {}

        @Override
        public final void execute() {
        }

        @Override
        public final void execute(Value value) {
        }

    }

}
