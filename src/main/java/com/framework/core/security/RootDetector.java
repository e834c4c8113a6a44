/*
 * Estimates whether the device is rooted: a build tagged test-keys counts at once; otherwise it
 * looks for an su binary at fixed paths and in every PATH directory. The answer is cached per
 * instance, so later calls skip the file checks.
 */
package com.framework.core.security;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RootDetector {
    private Boolean cachedResult;

    public final boolean isRooted() {
        if (this.cachedResult == null) {
            String TAGS = Build.TAGS;
            boolean suspicious = TAGS != null && TAGS.contains("test-keys");

            if (!suspicious) {
                final List<String> paths = new ArrayList<>(Arrays.asList(
                        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                        "/system/bin/failsafe/su", "/data/local/su"));

                // Each PATH entry gets a trailing slash if missing, so /system/bin becomes
                // /system/bin/su.
                for (String path : Arrays.asList(System.getenv("PATH").split(":"))) {
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    paths.add(path + "su");
                }

                suspicious = false;
                for (String path: paths) {
                    // The scan stops at the first path that exists.
                    if (new File(path).exists()) {
                        suspicious = true;
                        break;
                    }
                }
            }

            this.cachedResult = suspicious;
        }

        return this.cachedResult;
    }
}
