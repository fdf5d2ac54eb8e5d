/*
 * Runs the background progress-notification loop for GoTransferService on the service's worker
 * thread. run polls TransferManager, picks a packet id and passes it to updateNotification.
 * updateNotification queries that packet's rows from TransferProvider in creation order, then
 * either refreshes the shown notification in place or posts a new one through showNotification.
 * buildRemoteViews turns one cursor row into the notification layout. Every choice compares the
 * row against the NotificationState, which showNotification fills and reset clears.
 */
package cn.m15.gotransfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.ui.activity.ConversationActivity;

import unnamed.AppConfig;
import unnamed.LogUtil;

/**
 * Polls TransferManager every 1.5 s while service.running is set. While the app is in the
 * background, it shows one progress notification for an active packet. It clears that notification
 * when nothing is active or the app comes forward, and it stops after three idle checks in a row.
 */
class TransferNotificationTask implements Runnable {
    final GoTransferService service;
    /**
     * Id returned by the previous poll, passed back into nextActiveId on the next one.
     */
    private long lastPacketId;
    /**
     * Counts completed polls; force is true when this is a multiple of 3, so on the first poll and
     * every third one after it (about every 4.5 s).
     */
    private long tickCount;
    private NotificationManager notificationManager;
    private NotificationState state;

    TransferNotificationTask(GoTransferService service) {
        this.service = service;
    }

    /**
     * Reads cursor columns by index in TRANSFER_PROJECTION order: 2 filename, 3 status, 5
     * file_size, 6 position.
     */
    private RemoteViews buildRemoteViews(Cursor cursor) {
        String fileName = cursor.getString(2);
        int status = cursor.getInt(3);

        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_transfer_progress);

        String textProgress = "";
        Resources resources = service.getResources();
        // A status outside these cases leaves textProgress empty, so only a space and the file
        // name are shown.
        // Same labels as ConversationAdapter for the same codes.
        switch (status) {
            case 100:
                textProgress = resources.getString(R.string.prompt_wait_file);
                break;
            case 101:
                textProgress = resources.getString(R.string.notification_sending);
                break;
            case 102:
                textProgress = resources.getString(R.string.notification_receiving);
                break;
            case 103:
                textProgress = resources.getString(R.string.notification_sending);
                break;
            case 200:
                textProgress = resources.getString(R.string.transfer_received);
                break;
            case 201:
                textProgress = resources.getString(R.string.transfer_sent);
                break;
            case 202:
                textProgress = resources.getString(R.string.cancel_transfer);
                break;
            case 203:
                textProgress = resources.getString(R.string.progress_status_finished);
                break;
            case 204:
                textProgress = resources.getString(R.string.send_reject);
                break;
            case 205:
                textProgress = resources.getString(R.string.progress_status_lost_connection);
                break;
            case 206:
                textProgress = resources.getString(R.string.transfer_exception);
                break;
        }
        remoteViews.setTextViewText(R.id.progress_text, textProgress + ' ' + fileName);

        // Statuses 100–103 show the bar with a whole-number percent: position 750 of file_size
        // 1000 gives 0.75, shown as 75. A zero size with zero position gives NaN, which the int
        // cast turns into 0.
        if (status == 100
                || status == 101
                || status == 102
                || status == 103) {
            long totalSize = cursor.getLong(5);
            long position = cursor.getLong(6);
            float percent = (float) position / (float) totalSize;
            int progress = (int) (percent * 100.0);
            remoteViews.setInt(R.id.progress_status, "setVisibility", View.GONE);
            remoteViews.setInt(R.id.progress_bar, "setVisibility", View.VISIBLE);
            remoteViews.setInt(R.id.progress_bar, "setMax", 100);
            remoteViews.setInt(R.id.progress_bar, "setProgress", progress);
        } else {
            remoteViews.setInt(R.id.progress_status, "setVisibility", View.VISIBLE);
            remoteViews.setInt(R.id.progress_bar, "setVisibility", View.GONE);
        }

        return remoteViews;
    }

    /**
     * Only one packet's notification exists at a time: moving to a different packet cancels all of
     * this app's notifications and clears the state first.
     */
    private void updateNotification(long packetId) {
        if (state.packetId != 0L && state.packetId != packetId) {
            notificationManager.cancelAll();
            state.reset();
        }

        // Rows come in creation order, so the oldest file of the packet is examined first.
        Cursor cursor = service.getContentResolver().query(
                TransferProvider.CONTENT_URI,
                GoTransferService.TRANSFER_PROJECTION,
                "packet_id=?",
                new String[]{String.valueOf(packetId)},
                "created");

        if (cursor != null) {
            try {
                int count = cursor.getCount();
                int i = 0;
                while (cursor.moveToNext()) {
                    int wholeStatus = cursor.getInt(4);
                    // A whole_status of 103 or less takes the per-file branch; a higher value
                    // posts the first row only if nothing is shown yet, then stops.
                    if (wholeStatus <= 103) {

                        // Same file of the same packet: refresh or clear its notification,
                        // otherwise show the next unfinished file (or the last one).
                        String fileName = cursor.getString(2);
                        int status = cursor.getInt(3);
                        if (TextUtils.equals(fileName, state.fileName) && state.packetId == packetId) {
                            // When the tracked file reaches 200 or 201, its notification is
                            // removed and the loop goes on without a break, so the next row can be
                            // posted in the same call.
                            if (status == 201 || status == 200) {
                                if (state.notificationId > -1) {
                                    LogUtil.logInfo("GoTransferService", "pos1 clear notify");
                                    notificationManager.cancel(state.notificationId);
                                    state.reset();
                                }
                            } else if (state.status == status && status != 103 && status != 102) {
                                break;
                            } else {
                                // Reached when the status changed, or when it is 102 or 103, which
                                // are redrawn every poll so the bar follows position; the same id
                                // and builder are reused, so the notification updates in place.
                                state.builder.setContent(buildRemoteViews(cursor));
                                notificationManager.notify(state.notificationId, state.builder.build());
                                state.status = status;
                                break;
                            }
                        } else if (status != 201 && status != 200 || i >= count - 1) {
                            showNotification(cursor);
                            break;
                        }
                        i++;
                    } else {
                        if (state.notificationId == -1) {
                            showNotification(cursor);
                        }
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }

    }

    /**
     * Tapping opens ConversationActivity on top of its declared parent stack; request code 0 with
     * FLAG_UPDATE_CURRENT makes every notification share one PendingIntent. The row's _id becomes
     * the notification id, and the row is copied into state for later matching.
     */
    private void showNotification(Cursor cursor) {
        Intent resultIntent = new Intent(service, ConversationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addParentStack(ConversationActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service);
        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContent(buildRemoteViews(cursor));

        int id = cursor.getInt(0);
        notificationManager.notify(id, mBuilder.build());

        state.fileName = cursor.getString(2);
        state.notificationId = id;
        state.builder = mBuilder;
        state.status = cursor.getInt(3);
        state.packetId = cursor.getLong(1);
    }

    @Override
    public void run() {
        // Each task starts from clean counters and a fresh state, and it sets running only once it
        // actually starts on the worker thread.
        service.idleCount = 0;
        service.running = true;
        lastPacketId = 0L;
        tickCount = 0L;
        state = new NotificationState(service);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        TransferManager tm = TransferManager.getInstance();
        while (service.running) {
            int activeCount = tm.getActiveCount();
            LogUtil.logInfo("GoTransferService", "Service check status, packetCount:" + activeCount);
            if (activeCount == 0) {
                ++service.idleCount;
                if (state.notificationId != -1) {
                    notificationManager.cancelAll();
                    state.reset();
                }
            } else {
                service.idleCount = 0;
                if (!service.isAppForeground()) {
                    boolean force = tickCount % 3L == 0L;
                    long activeId = tm.nextActiveId(lastPacketId, force);
                    updateNotification(activeId);
                    lastPacketId = activeId;
                } else if (state.notificationId != -1) {
                    notificationManager.cancelAll();
                    state.reset();
                }
            }

            // Checked before sleeping, so with idle polls at t, t+1.5 s and t+3 s the loop ends
            // right after the third; any active poll resets the count.
            if (service.idleCount >= 3) {
                service.running = false;
                break;
            }

            try {
                // An interrupt only cuts the 1.5 s sleep short; the loop continues while running
                // is set.
                Thread.sleep(1500L);
            } catch (InterruptedException ignore) {
            }

            tickCount += 1;
        }

        LogUtil.logInfo("GoTransferService", "stopSelf");
        service.stopSelf();
        // Same release condition as onDestroy, which stopSelf also triggers.
        if (AppConfig.mode == 0 || !service.isAppForeground()) {
            AppConfig.getInstance().release(true);
        }
    }
}
