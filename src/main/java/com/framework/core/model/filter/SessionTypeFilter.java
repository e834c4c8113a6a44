/*
 * Accepts a ValidateNewEmailResponse only when its emailResultCode is 1 or 3; every other code
 * fails this predicate.
 */
package com.framework.core.model.filter;

import com.framework.core.function.Predicate;
import com.framework.core.serverapi.response.ValidateNewEmailResponse;

public final class SessionTypeFilter
        implements Predicate<ValidateNewEmailResponse> {
    @Override
    public final boolean satisfied(ValidateNewEmailResponse response) {
        return response.emailResultCode == 1 || response.emailResultCode == 3;
    }
}
