// Stand-in for the PSPDFKit SDK static thumbnail bar (the SDK is not served). No document ever loads (the
// stand-in PSPDFKit refuses every licence key), so the bar shows no pages and the document's events change nothing.
package com.pspdfkit.ui.thumbnail;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.PdfThumbnailBar;

public class PdfStaticThumbnailBar extends LinearLayout implements PdfThumbnailBarController {

    public PdfStaticThumbnailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangedListener(PdfThumbnailBar.OnPageChangedListener listener) {
    }

    public void setDocument(PdfDocument document, PdfConfiguration configuration, EventBus eventBus) {
    }

    public boolean onDocumentSave(PdfDocument document, DocumentSaveOptions saveOptions) {
        return true;
    }

    public void onDocumentSaved(PdfDocument document) {
    }

    public void onDocumentSaveFailed(PdfDocument document, Throwable exception) {
    }

    public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition,
                               Annotation clickedAnnotation) {
        return false;
    }

    public boolean onDocumentClick() {
        return false;
    }

    public void onPageChanged(PdfDocument document, int pageIndex) {
    }

    public void onDocumentZoomed(PdfDocument document, int pageIndex, float scale) {
    }
}
