/*
 * Navigation action that opens the email-sent screen and, when the context is an Activity,
 * finishes it so Back does not return there. All instances compare equal.
 */
package com.framework.ui.provisioning.navigation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.EmailSentActivity;

public final class EmailSentAction implements Action {

	@Override
	public final void perform(@NonNull Context context) {
		EmailSentActivity.start(context);
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	@Override
	public final boolean equals(Object obj) {
		return obj == this || obj instanceof EmailSentAction;
	}
}
