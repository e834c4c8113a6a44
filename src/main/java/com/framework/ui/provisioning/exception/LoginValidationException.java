/*
 * Two checked exceptions for login input, one per empty required field, under one abstract base.
 */
package com.framework.ui.provisioning.exception;

public abstract class LoginValidationException extends Exception {
    public static class UsernameIsRequired extends LoginValidationException {}
    public static class PasswordIsRequired extends LoginValidationException {}
}
