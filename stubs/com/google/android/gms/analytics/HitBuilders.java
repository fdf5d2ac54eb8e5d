/*
 * Stand-in for the Google Play services analytics hit builders, HitBuilders, which no registry
 * serves: the screen-view builder builds the map of one screen-view hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /** Builds the hit. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // The real builder keys the hit type as "&t", not "type".
            hit.put("type", "screenview");
            return hit;
        }
    }
}
