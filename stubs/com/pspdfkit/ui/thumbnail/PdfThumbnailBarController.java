// Stand-in for the PSPDFKit SDK thumbnail bar controller type (the SDK is not served).
package com.pspdfkit.ui.thumbnail;

public interface PdfThumbnailBarController {
}
