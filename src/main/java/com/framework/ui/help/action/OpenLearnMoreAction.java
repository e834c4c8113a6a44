/*
 * Action that opens LearnMoreActivity; it holds no state, so every instance compares equal to
 * every other.
 */
package com.framework.ui.help.action;

import android.content.Context;

import com.framework.ui.common.action.Action;
import com.framework.ui.help.view.LearnMoreActivity;

public final class OpenLearnMoreAction implements Action {
    @Override
    public void perform(Context context) {
        context.startActivity(LearnMoreActivity.createIntent(context));
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof OpenLearnMoreAction;
    }
}
