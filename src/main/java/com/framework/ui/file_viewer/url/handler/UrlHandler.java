/*
 * Per-page hook for a web view: styles the loaded page and decides whether a clicked URL goes to
 * one of three request channels.
 */
package com.framework.ui.file_viewer.url.handler;

import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import com.framework.ui.OneShotData;

public interface UrlHandler {
    void injectStyle(WebView webView);
    boolean handleUrl(String url,
                      MutableLiveData<OneShotData<String>> openImageRequests,
                      MutableLiveData<OneShotData<String>> openUrlRequests,
                      MutableLiveData<OneShotData<String>> startGoogleTalkRequests);
}
