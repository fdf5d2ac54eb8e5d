/*
 * Stand-in for the jiubang keep-alive daemon SDK's boot receiver, which no registry serves: after
 * boot it starts the service of the main process named in the config handed to a.a(b).
 */
package com.jiubang.commerce.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        b config = a.a().getConfig();
        if (config == null || config.main == null || config.main.serviceClassName == null) {
            Log.w(TAG, "no daemon config, nothing to start");
            return;
        }
        Intent service = new Intent();
        service.setClassName(context, config.main.serviceClassName);
        try {
            context.startService(service);
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "cannot start " + config.main.serviceClassName, e);
        }
    }
}
