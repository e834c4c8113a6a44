/*
 * Navigation action that opens the reset-password screen with an email and password. It does not
 * override equals, so two instances are equal only when they are the same object.
 */
package com.framework.ui.provisioning.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.ResetPasswordActivity;

public final class ResetPasswordAction implements Action {
	private final String email;
	private final String password;

	public ResetPasswordAction(String email, String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	public final void perform(@NonNull Context context) {
		ResetPasswordActivity.start(context, email, password);
	}

}
