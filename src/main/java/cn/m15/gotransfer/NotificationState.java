/*
 * Holds what the notification loop last posted: file name, notification id, builder, status and
 * packet. An id of -1 with packet 0 means nothing is shown; reset returns to that and drops the
 * builder.
 */
package cn.m15.gotransfer;

import android.support.v4.app.NotificationCompat;

class NotificationState {
    final GoTransferService service;
    String fileName;
    int notificationId;
    NotificationCompat.Builder builder;
    int status;
    long packetId;

    NotificationState(GoTransferService service) {
        this.service = service;
        this.fileName = "";
        this.notificationId = -1;
        this.status = 0;
        this.packetId = 0L;
    }

    public void reset() {
        this.fileName = "";
        this.notificationId = -1;
        this.status = 0;
        this.packetId = 0L;
        this.builder = null;
    }
}
