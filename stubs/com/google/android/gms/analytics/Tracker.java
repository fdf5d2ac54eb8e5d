/*
 * Stand-in for a Google Play services analytics tracker, Tracker, which no registry serves:
 * keeps the hits it is sent, each with the screen name current at that time; reaches no
 * network.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String id;

    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private volatile boolean advertisingId;

    private volatile String screenName;

    Tracker(String id) {
        this.id = id;
    }

    /** Turns advertising-id collection on or off; the stand-in only keeps the flag. */
    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingId = enabled;
    }

    /** Sets the screen name sent with later hits. */
    public void setScreenName(String screen) {
        screenName = screen;
    }

    /** Sends a hit: kept in hits. */
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        if (screenName != null) {
            copy.put("screen", screenName);
        }
        // Kept in memory only; the real Tracker dispatches hits to Google Analytics.
        hits.add(copy);
    }

    public boolean isAdvertisingIdCollection() {
        return advertisingId;
    }
}
