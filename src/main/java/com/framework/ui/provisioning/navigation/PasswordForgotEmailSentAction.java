/*
 * Navigation action that opens the forgot-password email-sent screen. Unlike EmailSentAction, it
 * leaves the calling activity open. All instances compare equal.
 */
package com.framework.ui.provisioning.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.PasswordForgotEmailSentActivity;

public final class PasswordForgotEmailSentAction implements Action {

	@Override
	public final void perform(@NonNull Context context) {
		PasswordForgotEmailSentActivity.start(context);
	}

	@Override
	public final boolean equals(Object obj) {
		return obj == this || obj instanceof PasswordForgotEmailSentAction;
	}
}
