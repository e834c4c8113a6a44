// Stand-in for Google Cloud Messaging's InstanceID (play-services-iid is not served): hands out the
// registration token set in the Java system property "gcm.token"; no token (null) when it is unset.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    /** The setting that holds the token this stand-in hands out. */
    private static final String TOKEN_PROPERTY = "gcm.token";

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    /** The token for this sender and scope: the setting's value, or null when it is unset. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String token = System.getProperty(TOKEN_PROPERTY);
        return token == null || token.isEmpty() ? null : token;
    }
}
