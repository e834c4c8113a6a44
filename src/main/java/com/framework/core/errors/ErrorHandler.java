package com.framework.core.errors;

import com.framework.core.logging.Log;

/**
 * The end of a stream that failed: it records that an error ended the stream.
 */
public final class ErrorHandler {

    public static void onError() {
        Log.getInstance().error("ErrorHandler", "stream ended with an error");
    }

    private ErrorHandler() {
    }
}
