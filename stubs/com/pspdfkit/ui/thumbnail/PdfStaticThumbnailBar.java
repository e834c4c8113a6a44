// Stand-in for the PSPDFKit SDK static thumbnail bar (the SDK is not served): one numbered cell a page, no rendering.
package com.pspdfkit.ui.thumbnail;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.PdfThumbnailBar;

public class PdfStaticThumbnailBar extends LinearLayout implements PdfThumbnailBarController {

    private PdfThumbnailBar.OnPageChangedListener onPageChangedListener;

    public PdfStaticThumbnailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangedListener(PdfThumbnailBar.OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    /**
     * Puts one cell for each page of the document; tapping a cell selects it and tells the
     * listener.
     */
    public void setDocument(PdfDocument document, PdfConfiguration configuration, EventBus eventBus) {
        removeAllViews();
        for (int page = 0; page < document.getPageCount(); page++) {
            final int pageIndex = page;
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(page + 1));
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(v -> onCellClicked(pageIndex));
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectPage(0);
    }

    private void onCellClicked(int pageIndex) {
        selectPage(pageIndex);
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(this, pageIndex);
        }
    }

    private void selectPage(int pageIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == pageIndex);
        }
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
        selectPage(pageIndex);
    }

    public void onDocumentZoomed(PdfDocument document, int pageIndex, float scale) {
    }
}
