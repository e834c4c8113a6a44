// Stand-in for the PSPDFKit SDK save options (the SDK is not served): this viewer never saves.
package com.pspdfkit.document;

public class DocumentSaveOptions {
}
