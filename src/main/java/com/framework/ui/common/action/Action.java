package com.framework.ui.common.action;

import android.content.Context;

/**
 * Something a view model asks its screen to do; the screen performs it with itself as the Context.
 */
public interface Action {

    void perform(Context context);
}
