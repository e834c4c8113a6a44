// Stand-in for the PSPDFKit SDK PDF fragment (the SDK is not served). Like the SDK's, it opens nothing
// while PSPDFKit is not initialized (the stand-in PSPDFKit refuses every licence key): it reports the load
// as failed to its listeners.
package com.pspdfkit.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.listeners.DocumentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfFragment extends Fragment {

    private static final String ARG_URI = "pspdfkit.document_uri";

    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private final EventBus eventBus = new EventBus();
    private PdfDocument document;
    private Throwable loadError;
    private int pageIndex;
    private TextView pageView;

    public static PdfFragment newInstance(Uri documentUri, PdfConfiguration configuration) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_URI, documentUri);
        PdfFragment fragment = new PdfFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /** A listener added after loading still hears about the loaded document. */
    public void registerDocumentListener(DocumentListener listener) {
        listeners.add(listener);
        if (document != null) {
            listener.onDocumentLoaded(document);
        }
    }

    public void unregisterDocumentListener(DocumentListener listener) {
        listeners.remove(listener);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setPageIndex(int pageIndex) {
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("No page " + pageIndex);
        }
        this.pageIndex = pageIndex;
        showPage();
        for (DocumentListener listener : listeners) {
            listener.onPageChanged(document, pageIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = new TextView(inflater.getContext());
        pageView.setGravity(Gravity.CENTER);
        return pageView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (document == null && loadError == null) {
            load((Uri) requireArguments().getParcelable(ARG_URI));
        }
        showPage();
    }

    private void load(Uri uri) {
        loadError = new IllegalStateException("PSPDFKit is not initialized: no valid licence for " + uri);
        for (DocumentListener listener : listeners) {
            listener.onDocumentLoadFailed(loadError);
        }
    }

    private void showPage() {
        if (pageView == null) {
            return;
        }
        pageView.setText(document != null
                ? "Page " + (pageIndex + 1) + " / " + document.getPageCount()
                : "Cannot open this document");
    }
}
