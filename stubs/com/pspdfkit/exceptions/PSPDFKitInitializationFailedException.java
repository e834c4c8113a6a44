// Stand-in for the PSPDFKit SDK exception of this name (the SDK is not served).
package com.pspdfkit.exceptions;

public class PSPDFKitInitializationFailedException extends RuntimeException {

    public PSPDFKitInitializationFailedException(String message) {
        super(message);
    }
}
