/*
 * Stand-in for the Google Play services availability check (ProGuard name "g"), which no
 * registry serves: there are no Play services here, so it always reports them missing, and the
 * app skips its tracking.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class g {

    public static final int AVAILABLE = 0;

    public static final int NOT_AVAILABLE = 1;

    private g() {
    }

    /** AVAILABLE (0) when Play services can be used; here always NOT_AVAILABLE. */
    public static int a(Context context) {
        return NOT_AVAILABLE;
    }
}
