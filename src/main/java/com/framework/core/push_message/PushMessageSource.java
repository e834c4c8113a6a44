/*
 * Exposes incoming push messages as an Observable stream of Bundle payloads.
 */
package com.framework.core.push_message;

import android.os.Bundle;

import io.reactivex.Observable;

public interface PushMessageSource {
    Observable<Bundle> getMessages();
}
