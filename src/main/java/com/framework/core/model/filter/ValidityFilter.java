/*
 * Passes a ValidatePasswordResponse only when fromCode maps its passwordResultCode to VALID.
 */
package com.framework.core.model.filter;

import com.framework.core.function.Predicate;
import com.framework.core.serverapi.response.PasswordValidationResult;
import com.framework.core.serverapi.response.ValidatePasswordResponse;

public final class ValidityFilter implements Predicate<ValidatePasswordResponse> {
    @Override
    public final boolean satisfied(ValidatePasswordResponse response) {
        final PasswordValidationResult result =
                PasswordValidationResult.fromCode(response.passwordResultCode);
        // Because == compares against the constant, a null result gives false instead of an
        // exception.
        return PasswordValidationResult.VALID == result;
    }
}
