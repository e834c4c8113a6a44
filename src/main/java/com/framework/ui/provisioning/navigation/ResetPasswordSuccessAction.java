/*
 * Navigation action that opens the success screen without animation and without the
 * password-changed extra, and it leaves the caller open. All instances compare equal.
 */
package com.framework.ui.provisioning.navigation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.ResetPasswordSuccessActivity;

public final class ResetPasswordSuccessAction implements Action {

	@Override
	public final void perform(@NonNull Context context) {
		Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	@Override
	public final boolean equals(Object obj) {
		return obj == this || obj instanceof ResetPasswordSuccessAction;
	}
}
