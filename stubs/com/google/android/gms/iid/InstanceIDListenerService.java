// Stand-in for Google Cloud Messaging's InstanceIDListenerService (play-services-iid is not served):
// a Service the app extends to hear that its token must be refreshed.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    /** Called when the registration token must be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
