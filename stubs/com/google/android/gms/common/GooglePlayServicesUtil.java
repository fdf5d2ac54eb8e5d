/*
 * Stand-in for the Google Play services availability check, GooglePlayServicesUtil, which no
 * registry serves: it reports Play services available, so the app's screen tracking runs into
 * the analytics stand-ins (GoogleAnalytics, Tracker, HitBuilders), which keep the hit.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static final int AVAILABLE = 0;

    public static final int NOT_AVAILABLE = 1;

    private GooglePlayServicesUtil() {
    }

    /** AVAILABLE (0) when Play services can be used; here always AVAILABLE. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored; the real check inspects the device's installed Play services.
        return AVAILABLE;
    }
}
