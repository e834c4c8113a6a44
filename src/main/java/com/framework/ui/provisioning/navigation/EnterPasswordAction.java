/*
 * Navigation action that opens the enter-password screen with an account id, email, group name and
 * token. Two actions are equal when all four values match, and a null string matches only null.
 */
package com.framework.ui.provisioning.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.EnterPasswordActivity;

public final class EnterPasswordAction implements Action {
	private final long account;
	private final String email;
	private final String groupName;
	private final String token;

	public EnterPasswordAction(long account, String email, String groupName, String token) {
		this.account = account;
		this.email = email;
		this.groupName = groupName;
		this.token = token;
	}

	@Override
	public final void perform(@NonNull Context context) {
		EnterPasswordActivity.start(context, account, email, groupName, token);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof EnterPasswordAction) {
			EnterPasswordAction other = (EnterPasswordAction) obj;
			return account == other.account
					&& valuesEqual(email, other.email)
					&& valuesEqual(groupName, other.groupName)
					&& valuesEqual(token, other.token);
		}
		return false;
	}

	/**
	 * Null-safe equality: two nulls match, and a null never matches a non-null value.
	 */
	private static boolean valuesEqual(Object a, Object b) {
		return (a == null && b == null) ||
				((a != null) && a.equals(b));
	}
}
