/*
 * Navigation action that opens the success screen without animation, then finishes the calling
 * activity if it is one. All instances compare equal.
 */
package com.framework.ui.provisioning.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.ResetPasswordSuccessActivity;

public final class PasswordChangedSuccessAction implements Action {

	@Override
	public final void perform(@NonNull Context context) {
		Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
		// This extra marks the launch as a changed password; ResetPasswordSuccessAction opens the
		// same screen without it.
		intent.putExtra("extra_is_pass_changed", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	@Override
	public final boolean equals(Object obj) {
		return obj == this || obj instanceof PasswordChangedSuccessAction;
	}
}
