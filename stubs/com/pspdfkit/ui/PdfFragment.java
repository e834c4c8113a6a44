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
import com.pspdfkit.events.EventBus;
import com.pspdfkit.listeners.DocumentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfFragment extends Fragment {

    private static final String ARG_URI = "pspdfkit.document_uri";

    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private final EventBus eventBus = new EventBus();
    private Throwable loadError;

    public static PdfFragment newInstance(Uri documentUri, PdfConfiguration configuration) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_URI, documentUri);
        PdfFragment fragment = new PdfFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void registerDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    public void unregisterDocumentListener(DocumentListener listener) {
        listeners.remove(listener);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** No document is ever loaded, so there is no page to go to. */
    public void setPageIndex(int pageIndex) {
        throw new IllegalStateException("No document is loaded");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView pageView = new TextView(inflater.getContext());
        pageView.setGravity(Gravity.CENTER);
        pageView.setText("Cannot open this document");
        return pageView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadError == null) {
            Uri uri = requireArguments().getParcelable(ARG_URI);
            loadError = new IllegalStateException("PSPDFKit is not initialized: no valid licence for " + uri);
            for (DocumentListener listener : listeners) {
                listener.onDocumentLoadFailed(loadError);
            }
        }
    }
}
