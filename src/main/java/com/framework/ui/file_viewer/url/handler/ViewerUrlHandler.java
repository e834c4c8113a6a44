/*
 * Paints the page body black and routes clicked URLs to the open-image, open-url or hangouts
 * channels; only embedded Google Docs viewer URLs load in place.
 */
package com.framework.ui.file_viewer.url.handler;

import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import com.framework.ui.OneShotData;

public final class ViewerUrlHandler implements UrlHandler {

    @Override
    public void injectStyle(WebView view) {
        // void(0) keeps the javascript: URL from replacing the page with its result.
        String injectCSS = "javascript:document.body.style.background = '#000000';void(0);";
        view.loadUrl(injectCSS);
    }

    @Override
    public boolean handleUrl(String url,
                             MutableLiveData<OneShotData<String>> openImageRequests,
                             MutableLiveData<OneShotData<String>> openUrlRequests,
                             MutableLiveData<OneShotData<String>> startGoogleTalkRequests) {
        // embedded Google Docs viewer pages are loaded by the web view itself
        if (url.contains("docs.google.com/gview?embedded=true&url=")) {
            return false;
        }
        // Checked in order by substring: a URL containing both hangouts.google.com and attachments
        // goes to the hangouts channel.
        if (url.contains("hangouts.google.com")) {
            startGoogleTalkRequests.setValue(OneShotData.of(url));
        } else {
            if (url.contains("attachments")) {
                openImageRequests.setValue(OneShotData.of(url));

            } else {
                openUrlRequests.setValue(OneShotData.of(url));
            }
        }
        return true;
    }
}
