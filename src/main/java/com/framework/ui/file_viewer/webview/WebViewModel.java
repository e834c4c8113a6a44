/*
 * Holds the current page request for WebViewFragment and republishes WebView activity as one-shot
 * events for other observers. pageRequests starts empty, which the fragment treats as "hide the
 * view", and requestPage replaces it with a page and its URL handler. The fragment feeds page
 * progress, SSL errors and mail, tel and sms links back through the public methods and fields,
 * each wrapped in OneShotData so that every observer consumes a value once. All setters use
 * setValue and must run on the main thread.
 */
package com.framework.ui.file_viewer.webview;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Pair;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.file_viewer.url.handler.UrlHandler;
import com.framework.ui.file_viewer.webview.page.WebPage;

public class WebViewModel extends BaseViewModel {

    /**
     * Package-private so that only the fragment in this package observes it, while requests come
     * in through requestPage.
     */
    final MutableLiveData<Optional<Pair<WebPage, UrlHandler>>> pageRequests = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Object>> progressStarted = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Object>> progressCompleted = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Object>> sslErrors = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<String>> mailLinks = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<String>> telLinks = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<String>> smsLinks = new MutableLiveData<>();

    public WebViewModel(Application application) {
        super(application);
        pageRequests.setValue(Optional.empty());
    }

    /**
     * The page and its handler travel as one value, so the fragment never applies a handler from
     * another request.
     */
    public final void requestPage(WebPage page, UrlHandler urlHandler) {
        pageRequests.setValue(Optional.of(new Pair<>(page, urlHandler)));
    }

    /**
     * Called both by progress events and by page-start callbacks, so observers may see more than
     * one start for a load.
     */
    public final void onPageStarted() {
        progressStarted.setValue(OneShotData.of(CommonEvents.EVENT));
    }

    public final void onPageFinished() {
        progressCompleted.setValue(OneShotData.of(CommonEvents.EVENT));
    }

    public void openMail(String link) {
        mailLinks.setValue(OneShotData.of(link));
    }

    public void openTel(String link) {
        telLinks.setValue(OneShotData.of(link));
    }

    public void openSms(String link) {
        smsLinks.setValue(OneShotData.of(link));
    }
}
