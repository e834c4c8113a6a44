/*
 * Minimum password length, which ChangePasswordViewModel enforces on new passwords.
 */
package com.framework.ui.provisioning.model;

public final class PasswordPolicy {
	public final int minLength;

	public PasswordPolicy(int minLength) {
		this.minLength = minLength;
	}
}
