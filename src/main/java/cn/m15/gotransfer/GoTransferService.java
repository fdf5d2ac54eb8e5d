/*
 * Runs as a started, unbound service that starts sends and entity refreshes from intents, and
 * keeps a TransferNotificationTask going on its single worker thread. That task reads and writes
 * running and idleCount, and stops the service once transfers stay idle. On destroy, AppConfig is
 * released unless the mode is non-zero and the app is on top.
 */
package cn.m15.gotransfer;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.m15.gotransfer.sdk.entity.EntityRefresher;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.LogUtil;

public class GoTransferService extends Service {
    /**
     * Column order is relied on: TransferNotificationTask reads rows by index, from 0 for _id
     * through 6 for position.
     */
    public static final String[] TRANSFER_PROJECTION = {
            "_id",
            "packet_id",
            "filename",
            "status",
            "whole_status",
            "file_size",
            "position"
    };

    /**
     * Volatile because the worker thread sets and clears it while onStartCommand reads it on the
     * main thread.
     */
    public volatile boolean running;
    public int idleCount;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        running = false;
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("GoTransferService", "onDestroy");
        if (AppConfig.mode == 0 || !isAppForeground()) {
            AppConfig.getInstance().release(true);
        }
        // A notification task still running ends as it would; the worker thread then ends too.
        executor.shutdown();
    }

    final boolean isAppForeground() {
        java.util.List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        // No task at all means the app is not on top.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        String topPackage = tasks.get(0).topActivity.getPackageName();
        return TextUtils.equals(getPackageName(), topPackage);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent; then only the notification loop is
        // started.
        if (intent != null) {
            int type = intent.getIntExtra("type", -1);

            if (type == 0) {
                ArrayList users = intent.getParcelableArrayListExtra("cn.m15.gotransfer.USERS");
                ArrayList items = intent.getParcelableArrayListExtra("cn.m15.gotransfer.FILES");
                TransferManager.getInstance().startTransferToUsers(this, users, items);
            }

            // Type 0 starts a send and then refreshes, type 1 only refreshes; other types go
            // straight to the loop check.
            if (type == 0 || type == 1) {
                EntityRefresher.getInstance().refresh(this);
            }
        }

        if (!running) {
            executor.execute(new TransferNotificationTask(this));
        }

        return START_STICKY;
    }
}
