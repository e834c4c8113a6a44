/*
 * Navigation action that opens the set-password screen with an account id, email, group name and
 * token, in the same order SetPasswordActivity.start takes them. Equality compares all four
 * values, and two null strings count as equal.
 */
package com.framework.ui.provisioning.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.SetPasswordActivity;

public final class SetPasswordAction implements Action {
	private final long account;
	private final String email;
	private final String groupName;
	private final String token;

	public SetPasswordAction(long account, String email, String groupName, String token) {
		this.account = account;
		this.email = email;
		this.groupName = groupName;
		this.token = token;
	}

	@Override
	public final void perform(@NonNull Context context) {
		SetPasswordActivity.start(context, account, email, groupName, token);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof SetPasswordAction) {
			SetPasswordAction other = (SetPasswordAction) obj;
			return account == other.account
					&& valuesEqual(email, other.email)
					&& valuesEqual(groupName, other.groupName)
					&& valuesEqual(token, other.token);
		}
		return false;
	}

	/**
	 * Null-safe comparison: true when both are null, or when a is non-null and equals b.
	 */
	private static boolean valuesEqual(Object a, Object b) {
		return (a == null && b == null) ||
				((a != null) && a.equals(b));
	}
}
