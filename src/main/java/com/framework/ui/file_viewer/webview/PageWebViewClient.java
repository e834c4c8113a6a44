/*
 * A WebViewClient that turns page lifecycle callbacks into one-shot LiveData events for the
 * fragment to observe. URL interception and style injection go to a replaceable UrlHandler, which
 * does nothing until the fragment installs the handler for the current page. An SSL error is let
 * through only when the injected certificate predicate accepts the failing certificate; otherwise
 * the default handling runs and an error event is published. WebView calls these callbacks on the
 * main thread, which MutableLiveData.setValue requires.
 */
package com.framework.ui.file_viewer.webview;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.common.CommonEvents;
import com.framework.core.function.Predicate;
import com.framework.ui.OneShotData;
import com.framework.ui.file_viewer.url.handler.NoOpUrlHandler;
import com.framework.ui.file_viewer.url.handler.UrlHandler;

final class PageWebViewClient extends WebViewClient {

    final MutableLiveData<OneShotData<Object>> pageStartedEvents = new MutableLiveData<>();
    final MutableLiveData<OneShotData<Object>> pageFinishedEvents = new MutableLiveData<>();
    final MutableLiveData<OneShotData<Object>> sslErrorEvents = new MutableLiveData<>();
    final MutableLiveData<OneShotData<String>> mailLinkEvents = new MutableLiveData<>();
    final MutableLiveData<OneShotData<String>> telLinkEvents = new MutableLiveData<>();
    final MutableLiveData<OneShotData<String>> smsLinkEvents = new MutableLiveData<>();
    /**
     * Swapped by the fragment before each load, so callbacks for that load use the handler
     * requested with the page.
     */
    UrlHandler urlHandler = new NoOpUrlHandler();
    private final Predicate<SslCertificate> certificateValidator;

    public PageWebViewClient(Predicate<SslCertificate> certificateValidator) {
        this.certificateValidator = certificateValidator;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStartedEvents.setValue(OneShotData.of(CommonEvents.EVENT));
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Styling is injected only after the page has finished, when the document the handler
        // edits exists.
        urlHandler.injectStyle(view);
        pageFinishedEvents.setValue(OneShotData.of(CommonEvents.EVENT));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The handler receives the three link channels so it can publish mail, tel and sms
        // addresses. Its boolean tells WebView whether the URL was consumed (true) or should load
        // normally (false).
        return urlHandler.handleUrl(
                url,
                mailLinkEvents,
                telLinkEvents,
                smsLinkEvents);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (certificateValidator.satisfied(error.getCertificate())) {
            handler.proceed();
        } else {
            // The base WebViewClient cancels the load, so an unaccepted certificate blocks the
            // page before the error is reported.
            super.onReceivedSslError(view, handler, error);
            sslErrorEvents.setValue(OneShotData.of(CommonEvents.EVENT));
        }
    }
}
