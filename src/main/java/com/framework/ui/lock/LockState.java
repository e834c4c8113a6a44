/*
 * Immutable flag saying whether the app is locked; two states are equal exactly when their flags
 * match.
 */
package com.framework.ui.lock;

public final class LockState {

    public final boolean locked;

    public LockState(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return "LockState{" +
                "locked=" + locked +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof LockState) {
            LockState other = (LockState) o;
            return this.locked == other.locked;
        }
        return false;
    }
}
