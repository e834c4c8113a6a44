/*
 * Navigation action that opens the login screen and then finishes the calling activity. With
 * showSuccess set, it starts a fresh task carrying success and first-run extras; otherwise it uses
 * LoginActivity.start.
 */
package com.framework.ui.provisioning.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.LoginActivity;

public final class LoginAction implements Action {
	private final boolean showSuccess;

	public LoginAction() {
		this(false);
	}

	public LoginAction(boolean showSuccess) {
		this.showSuccess = showSuccess;
	}

	@Override
	public final void perform(@NonNull Context context) {
		if (showSuccess) {
			// setFlags comes before addFlags because setFlags replaces all flags; in the reverse
			// order CLEAR_TASK and NEW_TASK would be dropped.
			Intent intent = new Intent(context, LoginActivity.class)
					.putExtra("extra_show_success", true)
					.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("extra_init_run", true);
			context.startActivity(intent);
		} else {
			LoginActivity.start(context);
		}
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	@Override
	public final boolean equals(Object obj) {
		// Any two LoginAction instances compare equal, whatever their showSuccess values.
		return obj == this || obj instanceof LoginAction;
	}
}
