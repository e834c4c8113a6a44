package com.framework.ui.common.action;

import android.content.Context;

/**
 * Performs the first action and then the second on the same Context.
 */
public final class ChainedAction implements Action {

    private final Action first;
    private final Action second;

    public ChainedAction(Action first, Action second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void perform(Context context) {
        first.perform(context);
        second.perform(context);
    }
}
