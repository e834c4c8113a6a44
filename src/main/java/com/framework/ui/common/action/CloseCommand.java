package com.framework.ui.common.action;

import android.app.Activity;
import android.content.Context;

/**
 * Finishes the Activity it is performed on; any other Context is left alone.
 */
public final class CloseCommand implements Action {

    @Override
    public void perform(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
