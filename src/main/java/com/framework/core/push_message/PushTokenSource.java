package com.framework.core.push_message;

import io.reactivex.v;

/**
 * Supplies push registration tokens.
 */
public interface PushTokenSource {
    v<String> getTokens();
}
