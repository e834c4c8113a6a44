/*
 * A fragment that shows a WebView whose content is driven by the activity-scoped WebViewModel.
 * onViewCreated configures the view and installs a ProgressChromeClient and a PageWebViewClient.
 * It then observes pageRequests: a present request loads the page, and an empty one hides the
 * view. Each client event stream is relayed into the model. Both the progress client and the page
 * client call the same model methods, so a single load can signal start and finish twice. Each
 * OneShotData is consumed once, so a redelivered event is not relayed again.
 */
package com.framework.ui.file_viewer.webview;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Pair;
import com.framework.ui.OneShotData;
import com.framework.ui.file_viewer.url.handler.UrlHandler;
import com.framework.ui.file_viewer.webview.page.WebPage;
import com.obmerex.nmdirect.R;

public final class WebViewFragment
        extends Fragment {

    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.direct_fragment_web_view_viewer, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        final ProgressChromeClient progressClient = new ProgressChromeClient();
        // Certificates are checked against the cache held by the application singleton.
        final PageWebViewClient webViewClient = new PageWebViewClient(SwnDirect.getInstance().sslCertificateCache);
        // JavaScript stays off, the page is fitted to the screen width through the overview and
        // wide-viewport settings, local file URLs may load, and pinch zoom is enabled.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(progressClient);
        webView.setWebViewClient(webViewClient);
        // Scoping the model to the activity lets other components of the same activity call
        // requestPage on this same instance.
        WebViewModel model = ViewModelProviders.of(getActivity()).get(WebViewModel.class);
        // Observed with the view lifecycle, so a recreated view receives the latest request again
        // and reloads it. The initial empty value hides the view until a page is requested.
        model.pageRequests.observe(getViewLifecycleOwner(), config -> applyPageConfig(webView, webViewClient, config));

        progressClient.progressStartEvents.observe(this, event -> observeProgressStart(model, event));
        progressClient.progressEndEvents.observe(this, event -> observeProgressEnd(model, event));

        webViewClient.pageStartedEvents.observe(this, event -> observePageStarted(model, event));
        webViewClient.pageFinishedEvents.observe(this, event -> observePageFinished(model, event));
        webViewClient.sslErrorEvents.observe(this, event -> observeSslError(model, event));
        webViewClient.mailLinkEvents.observe(this, event -> observeMailLink(model, event));
        webViewClient.telLinkEvents.observe(this, event -> observeTelLink(model, event));
        webViewClient.smsLinkEvents.observe(this, event -> observeSmsLink(model, event));

    }

    /**
     * An empty Optional means no page is requested, and the WebView is then hidden rather than
     * left showing stale content.
     */
    private void applyPageConfig(WebView webView, PageWebViewClient webViewClient, Optional<Pair<WebPage, UrlHandler>> config) {
        config.ifPresentOrElse(
                pageConfig -> {
                    loadPage(
                            webView,
                            webViewClient,
                            pageConfig);
                },
                () -> hideView(webView));
    }

    private void loadPage(WebView webView, PageWebViewClient webViewClient, Pair<WebPage, UrlHandler> pageConfig) {
        webView.setVisibility(View.VISIBLE);
        // The handler must be set before the load starts so that the first callbacks of the new
        // page already reach it.
        webViewClient.urlHandler = pageConfig.second;
        WebPage page = pageConfig.first;
        if (page instanceof WebPage.UrlPage) {
            String url = ((WebPage.UrlPage) page).url;
            webView.loadUrl(url);
        } else if (page instanceof WebPage.DataPage) {
            WebPage.DataPage dataPage = (WebPage.DataPage) page;
            String data = dataPage.data;
            String mimeType = dataPage.mimeType;
            // The text is Base64-encoded from default-charset bytes without padding. For example,
            // "ab" gives "YWI" instead of "YWI=". loadData then decodes it because the encoding
            // argument is "base64".
            String encodedData = Base64.encodeToString(data.getBytes(), Base64.NO_PADDING);
            webView.loadData(encodedData, mimeType, "base64");
        } else if (page instanceof WebPage.BaseUrlPage) {
            WebPage.BaseUrlPage baseUrlPage = (WebPage.BaseUrlPage) page;
            String baseUrl = baseUrlPage.baseUrl;
            String data = baseUrlPage.data;
            String mimeType = baseUrlPage.mimeType;
            String encodedBase = Base64.encodeToString(baseUrl.getBytes(), Base64.NO_PADDING);
            // The base URL lets relative links and resources in the data resolve against it. The
            // data is passed unencoded as UTF-8, and no history URL is given.
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, "utf-8", null);
        } else {
            // For an unknown page type nothing is loaded, yet the view has already been made
            // visible above.
            SwnDirect.getInstance().preferences.debug(getClass().getSimpleName(), "Can't display webViewPage. Unknown webViewPage " + page);
        }
    }

    private static void hideView(WebView webView) {
        webView.setVisibility(View.GONE);
    }

    /**
     * Each observe method runs its relay only the first time an event value is consumed. Progress
     * start and page start both end in model.onPageStarted.
     */
    private static void observeProgressStart(final WebViewModel model, OneShotData<Object> event) {
        event.consumeOnce(o -> relayProgressStart(model, o));
    }

    private static void relayProgressStart(WebViewModel model, Object o) {
        model.onPageStarted();
    }

    private static void observeProgressEnd(final WebViewModel model, OneShotData<Object> event) {
        event.consumeOnce(o -> relayProgressEnd(model, o));
    }

    private static void relayProgressEnd(WebViewModel model, Object o) {
        model.onPageFinished();
    }

    private static void observePageStarted(final WebViewModel model, OneShotData<Object> event) {
        event.consumeOnce(o -> relayPageStarted(model, o));
    }

    private static void relayPageStarted(WebViewModel model, Object o) {
        model.onPageStarted();
    }

    private static void observePageFinished(final WebViewModel model, OneShotData<Object> event) {
        event.consumeOnce(o -> relayPageFinished(model, o));
    }

    private static void relayPageFinished(WebViewModel model, Object o) {
        model.onPageFinished();
    }

    private static void observeSslError(final WebViewModel model, OneShotData<Object> event) {
        event.consumeOnce(o -> relaySslError(model, o));
    }

    /**
     * Publishes a new one-shot event on the model rather than forwarding the client's event
     * object.
     */
    private static void relaySslError(WebViewModel model, Object o) {
        model.sslErrors.setValue(OneShotData.of(CommonEvents.EVENT));
    }

    /**
     * The link text from the URL handler is handed unchanged to the model for its observers to
     * open.
     */
    private static void observeMailLink(final WebViewModel model, OneShotData<String> event) {
        event.consumeOnce(model::openMail);
    }

    private static void observeTelLink(final WebViewModel model, OneShotData<String> event) {
        event.consumeOnce(model::openTel);
    }

    private static void observeSmsLink(final WebViewModel model, OneShotData<String> event) {
        event.consumeOnce(model::openSms);
    }

}
