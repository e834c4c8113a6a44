// Stand-in for the PSPDFKit SDK document listener (the SDK is not served).
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {

    void onDocumentLoaded(PdfDocument document);

    void onDocumentLoadFailed(Throwable exception);

    boolean onDocumentSave(PdfDocument document, DocumentSaveOptions saveOptions);

    void onDocumentSaved(PdfDocument document);

    void onDocumentSaveFailed(PdfDocument document, Throwable exception);

    boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition,
                        Annotation clickedAnnotation);

    boolean onDocumentClick();

    void onPageChanged(PdfDocument document, int pageIndex);

    void onDocumentZoomed(PdfDocument document, int pageIndex, float scale);
}
