/*
 * Stand-in for the Google Play services analytics entry point, GoogleAnalytics, which no registry
 * serves: hands out trackers that keep their hits in memory; reaches no network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    /** The one instance for the process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The logger, whose level the app sets. */
    public Logger getLogger() {
        return logger;
    }

    /** A tracker for a tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker described by an XML resource; the stand-in keeps only the resource id. */
    public Tracker newTracker(int configResId) {
        // The resource is never read, unlike the real newTracker(int), which loads the tracker's
        // settings from that XML.
        return new Tracker("xml:" + configResId);
    }

    public static final class Logger {
        private volatile int level;

        /** Sets the log level. */
        public void setLogLevel(int logLevel) {
            level = logLevel;
        }

        public int getLogLevel() {
            return level;
        }
    }
}
