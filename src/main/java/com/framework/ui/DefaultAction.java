/*
 * Stateless action that delegates to UiModule.openLogin with the given context. All instances are
 * equal to one another and share one hash code.
 */
package com.framework.ui;

import android.content.Context;

import com.framework.ui.common.action.Action;

/**
 * Action that opens the login screen through the UI module
 */
public final class DefaultAction implements Action {
    @Override
    public void perform(Context context) {
        UiModule.getInstance().openLogin(context);
    }

    @Override
    public boolean equals(Object rhs) {
        return rhs == this || rhs instanceof DefaultAction;
    }

    @Override
    public int hashCode() {
        return DefaultAction.class.hashCode();
    }
}
