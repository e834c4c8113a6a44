/*
 * Leaves pages unstyled and returns false for every URL, so each link is left to the web view; all
 * instances compare equal.
 */
package com.framework.ui.file_viewer.url.handler;

import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import com.framework.ui.OneShotData;

public final class NoOpUrlHandler implements UrlHandler {
    @Override
    public void injectStyle(WebView pageAccessor) {
    }

    @Override
    public boolean handleUrl(String url, MutableLiveData<OneShotData<String>> openImageRequests, MutableLiveData<OneShotData<String>> openUrlRequests, MutableLiveData<OneShotData<String>> startGoogleTalkRequests) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof NoOpUrlHandler;
    }
}
