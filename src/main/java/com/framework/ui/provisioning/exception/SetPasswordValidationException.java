/*
 * Checked exceptions for setting a password: missing password, missing verification, or a
 * mismatch; unlike the reset family there is no length case.
 */
package com.framework.ui.provisioning.exception;

public abstract class SetPasswordValidationException extends Exception {

    public static class PasswordIsRequired extends SetPasswordValidationException {}
    public static class PasswordVerificationIsRequired extends SetPasswordValidationException {}
    public static class PasswordsDoNotMatch extends SetPasswordValidationException {}

}
