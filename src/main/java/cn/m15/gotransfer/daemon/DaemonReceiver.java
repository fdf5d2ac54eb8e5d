/*
 * Any broadcast that reaches this receiver, whatever its action, asks the platform to start
 * GoTransferService.
 */
package cn.m15.gotransfer.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.m15.gotransfer.GoTransferService;

/**
 * Receiver of the main process for the keep-alive daemon: (re)starts GoTransferService.
 */
public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the platform refuses the start, the refusal is only logged, so the receiver never
        // crashes its process.
        try {
            context.startService(new Intent(context, GoTransferService.class));
        } catch (IllegalStateException | SecurityException e) {
            Log.w("DaemonReceiver", "cannot start GoTransferService", e);
        }
    }
}
