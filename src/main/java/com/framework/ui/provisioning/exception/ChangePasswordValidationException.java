/*
 * Checked exceptions for a change-password form, one subclass per failed check, all catchable
 * through the abstract base. PasswordToShort also carries the minimum length the password had to
 * reach, so a handler can read it.
 */
package com.framework.ui.provisioning.exception;

public abstract class ChangePasswordValidationException extends Exception {
    public static class OldPasswordIsRequired extends ChangePasswordValidationException {}
    public static class NewPasswordIsRequired extends ChangePasswordValidationException {}
    public static class NewPasswordConfirmationIsRequired extends ChangePasswordValidationException {}
    public static class OldPasswordIsInvalid extends ChangePasswordValidationException {}

    public static class PasswordToShort extends ChangePasswordValidationException {
        public final int minLength;

        public PasswordToShort(final int minLength) {
            this.minLength = minLength;
        }
    }

    public static class PasswordsDoNotMatch extends ChangePasswordValidationException {}
}
