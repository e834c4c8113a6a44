/*
 * Checked exceptions for a reset-password form under one abstract base: missing password, missing
 * verification, a mismatch, or a too-short password whose PasswordToShort carries the required
 * minimum length.
 */
package com.framework.ui.provisioning.exception;

public abstract class ResetPasswordValidationException extends Exception {
    public static class PasswordIsRequired extends ResetPasswordValidationException {}
    public static class PasswordVerificationIsRequired extends ResetPasswordValidationException {}
    public static class PasswordsDoNotMatch extends ResetPasswordValidationException {}

    public static class PasswordToShort extends ResetPasswordValidationException {
        public final int minLength;

        public PasswordToShort(final int minLength) {
            this.minLength = minLength;
        }
    }
}
