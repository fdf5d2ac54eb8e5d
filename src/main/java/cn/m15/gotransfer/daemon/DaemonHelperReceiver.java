/*
 * An empty broadcast receiver: onReceive ignores both the context and the intent, so a broadcast
 * to it has no effect of its own.
 */
package cn.m15.gotransfer.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the ":daemon" helper process, which the keep-alive daemon pairs with the main
 * process. It only has to exist.
 */
public class DaemonHelperReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
