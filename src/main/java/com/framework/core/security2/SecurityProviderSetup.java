/*
 * Asks Google Play services to install or update the device's security provider in the background,
 * and logs through the shared Log instance whether this succeeded.
 */
package com.framework.core.security2;

import android.content.Context;

import com.framework.core.logging.Log;

public final class SecurityProviderSetup {
    /**
     * Returns at once, and one of the two listener methods is called later.
     */
    public final void install(Context context) {
        com.google.android.gms.security.ProviderInstaller.installIfNeededAsync(context, new com.google.android.gms.security.ProviderInstaller.ProviderInstallListener() {
            @Override
            public final void onProviderInstalled() {
                Log.getInstance().info("SecurityProviderInstaller", "SecurityProviderInstaller has been installed");
            }

            @Override
            public final void onProviderInstallFailed(int errorCode, android.content.Intent recoveryIntent) {
                Log.getInstance().info("SecurityProviderInstaller", "Failed to install SecurityProviderInstaller");
            }
        });
    }
}
