// Stand-in for the PSPDFKit SDK exception of this name (the SDK is not served).
package com.pspdfkit.exceptions;

public class MissingDependencyException extends RuntimeException {

    public MissingDependencyException(String message) {
        super(message);
    }
}
