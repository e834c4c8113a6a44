// Stand-in for the PSPDFKit SDK annotation type (the SDK is not served): no annotations are read.
package com.pspdfkit.annotations;

public abstract class Annotation {
}
