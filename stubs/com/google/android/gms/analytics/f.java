/*
 * Stand-in for the Google Play services analytics screen-view hit builder (ProGuard name "f"),
 * which no registry serves: builds the map of one screen-view hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** Builds the hit. */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "screenview");
        return hit;
    }
}
