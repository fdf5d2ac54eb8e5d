/*
 * Stand-in for the Google Play services analytics entry point (ProGuard name "c", as the app's
 * build wrote it), which no registry serves: hands out trackers that keep their hits in memory;
 * reaches no network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class c {

    private static c instance;

    private final Logger logger = new Logger();

    private c() {
    }

    /** The one instance for the process. */
    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** The logger, whose level the app sets. */
    public Logger d() {
        return logger;
    }

    /** A tracker for a tracking id. */
    public k a(String trackingId) {
        return new k(trackingId);
    }

    /** A tracker described by an XML resource; the stand-in keeps only the resource id. */
    public k a(int configResId) {
        return new k("xml:" + configResId);
    }

    public static final class Logger {
        private volatile int level;

        /** Sets the log level. */
        public void a(int logLevel) {
            level = logLevel;
        }

        public int getLevel() {
            return level;
        }
    }
}
