/*
 * Transparent color drawable that watches the drawable state for the pressed flag and calls
 * onPressedChanged only when that flag flips. setState passes straight to the base class, which
 * calls onStateChange when the state changes.
 */
package com.chat.chatmessageview;

import android.graphics.drawable.ColorDrawable;

public abstract class PressableColorDrawable extends ColorDrawable {
    private boolean pressed;

    public PressableColorDrawable() {
        // Color 0 has zero alpha, so the drawable paints nothing unless a subclass sets a color.
        super(0);
    }

    @Override
    public boolean isStateful() {
        // A view only pushes state arrays to drawables that report themselves stateful, so without
        // this no pressed change would arrive.
        return true;
    }

    @Override
    public boolean setState(int[] stateSet) {
        return super.setState(stateSet);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isPressed = false;
        // A null state set counts as empty, which means not pressed.
        int count = stateSet != null ? stateSet.length : 0;
        for (int i = 0; i < count; i++) {
            if (stateSet[i] == android.R.attr.state_pressed) {
                isPressed = true;
                break;
            }
        }
        if (pressed != isPressed) {
            pressed = isPressed;
            onPressedChanged(pressed);
        }
        // Reports a change on every call, so the drawable is redrawn even when only other states
        // moved.
        return true;
    }

    protected abstract void onPressedChanged(boolean pressed);
}
