// Stand-in for the PSPDFKit SDK exception of this name (the SDK is not served).
package com.pspdfkit.exceptions;

public class InvalidPSPDFKitLicenseException extends RuntimeException {

    public InvalidPSPDFKitLicenseException(String message) {
        super(message);
    }
}
