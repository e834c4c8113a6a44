/*
 * A WebChromeClient that reports only the two ends of a page's loading progress, publishing a
 * one-shot start event at 0 and an end event at 100.
 */
package com.framework.ui.file_viewer.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.common.CommonEvents;
import com.framework.ui.OneShotData;

final class ProgressChromeClient extends WebChromeClient {

    final MutableLiveData<OneShotData<Object>> progressStartEvents = new MutableLiveData<>();
    final MutableLiveData<OneShotData<Object>> progressEndEvents = new MutableLiveData<>();

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Only exact values match. A load reported as 10, 60, 100 emits the end event but never
        // the start event.
        if (newProgress == 0) {
            progressStartEvents.setValue(OneShotData.of(CommonEvents.EVENT));
        } else if (newProgress == 100) {
            progressEndEvents.setValue(OneShotData.of(CommonEvents.EVENT));
        }
        super.onProgressChanged(view, newProgress);
    }
}
