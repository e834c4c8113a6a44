/*
 * Wraps an Android Context and returns the absolute path of the app's external files directory,
 * looked up on every call.
 */
package com.framework.core.common.filestorage;

import android.content.Context;

public final class AppStorage {
    final Context context;

    public AppStorage(Context context) {
        this.context = context;
    }

    public String filesPath() {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }
}
