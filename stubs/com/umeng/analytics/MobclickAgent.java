/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: keeps the events and page
 * visits it is given so that a run can show them; reaches no network.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    /** Every event given to onEvent, in order: "id", "id: description" or "id: {key=value}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Every onResume/onPause, in order: "resume ClassName" or "pause ClassName". */
    public static final List<String> pages = Collections.synchronizedList(new ArrayList<String>());

    public static volatile boolean debugMode;

    private MobclickAgent() {
    }

    /**
     * Only stores the flag here, while the real agent turns its log output on or off with it.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        pages.add("resume " + nameOf(context));
    }

    public static void onPause(Context context) {
        pages.add("pause " + nameOf(context));
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String description) {
        events.add(eventId + ": " + description);
    }

    public static void onEvent(Context context, String eventId, Map<?, ?> params) {
        events.add(eventId + ": " + params);
    }

    private static String nameOf(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
