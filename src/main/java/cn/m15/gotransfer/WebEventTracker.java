/*
 * Turns web-page actions and finished web transfers into UmengTracker events, swallowing every
 * exception so a reporting failure never reaches the caller.
 */
package cn.m15.gotransfer;

import cn.m15.gotransfer.utils.UmengTracker;

import java.util.HashMap;
import java.util.Map;

public class WebEventTracker {
    /**
     * Action strings other than the four matched ones report nothing; copy and move share one
     * event, with the action as its description.
     */
    public static void reportWebAction(String action) {
        try {
            if ("get_country".equals(action)) {
                UmengTracker.getInstance().onEvent("WebEnter");
            } else if ("copy".equals(action) || "move".equals(action)) {
                UmengTracker.getInstance().onEventWithDescription("WebCopyAndMove", action);
            } else if ("delete".equals(action)) {
                UmengTracker.getInstance().onEvent("WebDelete");
            }
        } catch (Exception ignored) {
        }
    }

    public static void reportWebTransfer(Map params) {
        try {
            String action = (String) params.get("action");
            // Values must be Strings; a missing or non-numeric start time throws and is swallowed,
            // so nothing is sent. A start time 1200 ms ago gives a spend_time of "1200".
            long startTime = Long.parseLong((String) params.get("request_start_time"));

            long duration = System.currentTimeMillis() - startTime;
            HashMap values = new HashMap<>();
            values.put("spend_time", Long.toString(duration));
            values.put("size", params.get("size"));

            if ("upload".equals(action)) {
                UmengTracker.getInstance().onEventWithParams("WebUpload", values);
            } else if ("download".equals(action)) {
                UmengTracker.getInstance().onEventWithParams("WebDownload", values);
            }
        } catch (Exception ignored) {
        }
    }
}
