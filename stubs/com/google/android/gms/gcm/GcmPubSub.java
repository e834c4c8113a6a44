// Stand-in for Google Cloud Messaging's GcmPubSub (play-services-gcm is not served): checks a topic
// subscription's token and topic name; there is no messaging service behind it to subscribe at.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmPubSub {
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }
}
