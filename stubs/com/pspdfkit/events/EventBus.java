// Stand-in for the PSPDFKit SDK event bus handed from the fragment to the thumbnail bar (the SDK is not served).
package com.pspdfkit.events;

public class EventBus {
}
