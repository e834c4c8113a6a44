// Stand-in for the PSPDFKit SDK entry point (the SDK is not served). The SDK runs only with a valid
// licence key, which this build does not have and this stand-in cannot check: it refuses every key,
// so the SDK stays uninitialized and no document opens.
package com.pspdfkit;

import android.content.Context;

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;

public final class PSPDFKit {

    private PSPDFKit() {
    }

    public static synchronized void initialize(Context context, String licenseKey) {
        if (context == null) {
            throw new PSPDFKitInitializationFailedException("No context given");
        }
        throw new InvalidPSPDFKitLicenseException("The licence key is not valid");
    }
}
