// Stand-in for the PSPDFKit SDK thumbnail bar's listener type (the SDK is not served).
package com.pspdfkit.ui;

import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

public final class PdfThumbnailBar {

    private PdfThumbnailBar() {
    }

    public interface OnPageChangedListener {
        void onPageChanged(PdfThumbnailBarController controller, int pageIndex);
    }
}
