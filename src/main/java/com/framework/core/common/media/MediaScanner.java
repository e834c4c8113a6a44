package com.framework.core.common.media;

import android.app.ActivityThread;
import android.app.Application;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about a file that was moved or saved, so it shows up in galleries and
 * file browsers. Callers have no Context at hand, so the process's Application is used.
 */
public final class MediaScanner {

    private MediaScanner() {
    }

    /**
     * The name the chat service calls.
     */
    public static void scan(String path) {
        scanFile(path);
    }

    public static void scanFile(String path) {
        Application application = ActivityThread.currentApplication();
        if (application != null) {
            MediaScannerConnection.scanFile(application, new String[]{path}, null, null);
        }
    }
}
