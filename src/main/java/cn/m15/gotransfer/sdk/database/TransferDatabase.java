/*
 * Each public method writes through TransferProvider, so open cursors on the transfers table get
 * its change notice, and then calls notifyListener. The other database helpers use notifyListener
 * too. markTransferring and markRejected set one code on both status and whole_status of every row
 * of a packet. markCancelled sets the code on whole_status of every row, and on status only for
 * rows not yet finished.
 */
package cn.m15.gotransfer.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Status changes of a whole transfer (all rows of one packet_id), made by the conversation
 * screen's tasks off the UI thread. Each call tells its listener when done.
 */
public class TransferDatabase {

    private TransferDatabase() {
    }

    /**
     * Tells the listener (if any) on the main thread, since it reloads what a screen shows.
     */
    static void notifyListener(final DataChangeListener listener) {
        if (listener == null) {
            return;
        }
        // On the main thread the listener runs at once, before this method returns; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onDataChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged();
                }
            });
        }
    }

    /**
     * Sets status and whole_status of every row of the packet, then tells the listener (if any).
     */
    private static void markPacket(Context context, long packetId, int status, DataChangeListener listener) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("whole_status", status);
        context.getContentResolver().update(TransferProvider.CONTENT_URI, values,
                "packet_id=?", new String[]{String.valueOf(packetId)});
        notifyListener(listener);
    }

    /**
     * The receive was accepted: the rows leave the waiting state (100), so the accept buttons go
     * away and auto-accept does not start the task again.
     */
    public static void markTransferring(Context context, long packetId, int status, DataChangeListener listener) {
        // This is the same write as markRejected; only the status code passed by the caller
        // differs.
        markPacket(context, packetId, status, listener);
    }

    public static void markRejected(Context context, long packetId, int status, DataChangeListener listener) {
        markPacket(context, packetId, status, listener);
    }

    /**
     * Rows already finished (status 200 and above) keep their own status; whole_status changes
     * for all rows.
     */
    public static void markCancelled(Context context, long packetId, int status, DataChangeListener listener) {
        // Two updates are needed. Example with code 202 and rows at status 103 and 203: the first
        // update sets only the 103 row to 202; the second sets whole_status 202 on both rows.
        String[] args = new String[]{String.valueOf(packetId)};
        ContentValues values = new ContentValues();
        values.put("status", status);
        context.getContentResolver().update(TransferProvider.CONTENT_URI, values,
                "packet_id=? AND status<200", args);
        // clear empties the values, so the second update writes whole_status alone and cannot
        // overwrite a finished row's status.
        values.clear();
        values.put("whole_status", status);
        context.getContentResolver().update(TransferProvider.CONTENT_URI, values, "packet_id=?", args);
        notifyListener(listener);
    }
}
