// Stand-in for the PSPDFKit SDK document (the SDK is not served): only its page count.
package com.pspdfkit.document;

public class PdfDocument {

    private final int pageCount;

    public PdfDocument(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }
}
