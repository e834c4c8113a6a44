/*
 * Bundles the Android application, an application directory name and a foreground notification
 * provider into a value object whose constructor rejects null for each of them. Because all three
 * fields are then non-null, equals, hashCode and toString use them without null checks. SwnDirect
 * reads these fields when it builds its dependency component.
 */
package com.framework.core;

import android.app.Application;

import com.framework.core.geo.geo_communicator.android_service.ForegroundNotificationProvider;

public final class CoreSwnDirectConfiguration extends AbstractCoreSwnDirectConfiguration {
    public CoreSwnDirectConfiguration(Application application,
                                      String applicationDirectoryName,
                                      ForegroundNotificationProvider geoNotificationFactory) {
        super();
        // Each check throws NullPointerException whose message is the parameter name, so a failure
        // shows which argument was missing.
        this.application = requireNonNull(application, "application");
        this.applicationDirectoryName = requireNonNull(applicationDirectoryName, "applicationDirectoryName");
        this.geoNotificationFactory = requireNonNull(geoNotificationFactory, "geoNotificationFactory");
    }

    public final Application application;
    /**
     * Package-private, so only classes in com.framework.core, such as SwnDirect, can read these
     * two fields.
     */
    final String applicationDirectoryName;
    final ForegroundNotificationProvider geoNotificationFactory;

    @Override
    public final boolean equals(Object another) {
        if (this == another) return true;
        return another instanceof CoreSwnDirectConfiguration
                && equalTo((CoreSwnDirectConfiguration) another);
    }

    /**
     * Compares field by field with each field's own equals.
     */
    private boolean equalTo(CoreSwnDirectConfiguration another) {
        return application.equals(another.application)
                && applicationDirectoryName.equals(another.applicationDirectoryName)
                && geoNotificationFactory.equals(another.geoNotificationFactory);
    }

    @Override
    public final int hashCode() {
        // Each step computes h = 33 * h + fieldHash, because h + (h << 5) is 33h. With three hash
        // codes of 0, h goes 5381, 177573, 5859909, 193376997. Larger values wrap silently on int
        // overflow.
        int h = 5381;
        h += (h << 5) + application.hashCode();
        h += (h << 5) + applicationDirectoryName.hashCode();
        h += (h << 5) + geoNotificationFactory.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "CoreSwnDirectConfiguration{"
                + "application=" + application
                + ", applicationDirectoryName=" + applicationDirectoryName
                + ", geoNotificationFactory=" + geoNotificationFactory
                + "}";
    }

    private static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }
}
