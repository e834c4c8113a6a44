/*
 * Exposes push registration tokens as a Single yielding one token String.
 */
package com.framework.core.push_message;

import io.reactivex.Single;

public interface PushTokenSource {
    Single<String> getTokens();
}
