// Stand-in for the PSPDFKit SDK document (the SDK is not served): the type only. None is ever made, as the
// stand-in PSPDFKit refuses every licence key and so no document loads.
package com.pspdfkit.document;

public class PdfDocument {

    private PdfDocument() {
    }
}
