package com.framework.ui.file_viewer.webview;

import android.app.Application;

import androidx.lifecycle.q;

import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Pair;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.file_viewer.url.handler.UrlHandler;
import com.framework.ui.file_viewer.webview.page.WebPage;

/**
 * Holds the current page request and republishes WebView events as one-shot streams for the host
 * to observe.
 */
public class WebViewModel extends BaseViewModel {

    final q<Optional<Pair<WebPage, UrlHandler>>> pageRequests = new q<>();
    public final q<OneShotData<Object>> progressStarted = new q<>();
    public final q<OneShotData<Object>> progressCompleted = new q<>();
    public final q<OneShotData<Object>> sslErrors = new q<>();
    public final q<OneShotData<String>> mailLinks = new q<>();
    public final q<OneShotData<String>> telLinks = new q<>();
    public final q<OneShotData<String>> smsLinks = new q<>();

    public WebViewModel(Application application) {
        super(application);
        // An empty request at the start keeps the WebView hidden until requestPage is called.
        pageRequests.b(Optional.empty());
    }

    /**
     * The handler travels with the page, so each page gets its own link and style handling.
     */
    public final void requestPage(WebPage page, UrlHandler urlHandler) {
        pageRequests.b(Optional.of(new Pair<>(page, urlHandler)));
    }

    public final void onPageStarted() {
        progressStarted.b(OneShotData.of(CommonEvents.EVENT));
    }

    public final void onPageFinished() {
        progressCompleted.b(OneShotData.of(CommonEvents.EVENT));
    }

    /**
     * Link strings are passed on unchanged; the tel and sms variants below behave the same way.
     */
    public void openMail(String link) {
        mailLinks.b(OneShotData.of(link));
    }

    public void openTel(String link) {
        telLinks.b(OneShotData.of(link));
    }

    public void openSms(String link) {
        smsLinks.b(OneShotData.of(link));
    }
}
