/*
 * Stand-in for the Umeng update SDK, which no registry serves: an update check reaches no network
 * and always answers "no update" (status 1); a run can read how many checks were made and whether
 * the update dialog was asked for.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    public static final int STATUS_NO_UPDATE = 1;

    /** Number of update(Context) calls so far. */
    public static volatile int checks;

    /** Set once showUpdateDialog has been called. */
    public static volatile boolean updateDialogRequested;

    public static volatile boolean autoPopup = true;

    private static volatile UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Answers the listener set at call time once, later, on the main thread. */
    public static void update(Context context) {
        checks++;
        final UmengUpdateListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /**
     * Unlike the real agent, which shows the update prompt, this shows nothing and only records
     * that it was asked.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        updateDialogRequested = true;
    }
}
