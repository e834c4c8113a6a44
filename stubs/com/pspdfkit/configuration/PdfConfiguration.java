// Stand-in for the PSPDFKit SDK viewer configuration (the SDK is not served): holds no options.
package com.pspdfkit.configuration;

public final class PdfConfiguration {

    private PdfConfiguration() {
    }

    public static final class Builder {

        public PdfConfiguration build() {
            return new PdfConfiguration();
        }
    }
}
