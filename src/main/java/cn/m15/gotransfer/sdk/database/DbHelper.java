/*
 * Builds rows of the transfers table from TransferMessage and TransferFile values and writes them
 * through TransferProvider. transferRow is the shared row builder; EntityRefresher also uses it
 * for incoming offers. saveMessages adds the local path for sent files and writes all rows of a
 * batch in one bulkInsert.
 */
package cn.m15.gotransfer.sdk.database;

import android.content.ContentValues;
import android.content.Context;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the records of outgoing transfers.
 */
public class DbHelper {

    private DbHelper() {
    }

    /**
     * One row per file of each message (one message per peer): is_send 1, the peer's name and
     * MAC, status and whole_status taken from the message (101 while the peer has not answered).
     * The listener, when given, is told after all rows are in.
     */
    public static void saveMessages(Context context, List<TransferMessage> messages, DataChangeListener listener) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        // One timestamp for the whole batch, so every file of every message gets the same created
        // value.
        long now = System.currentTimeMillis();
        for (TransferMessage message : messages) {
            // A message without files adds no row but does not stop the others; if no row is built
            // at all, the insert is skipped, but the listener is still told.
            if (message.files == null) {
                continue;
            }
            for (TransferFile file : message.files) {
                ContentValues values = transferRow(message, file, 1, message.receiverName, now);
                // For a send, localpath repeats srcpath; FileDatabase.deleteFileRecord later
                // matches a row by packet_id and localpath.
                values.put("localpath", file.path);
                rows.add(values);
            }
        }
        if (rows.size() > 0) {
            context.getContentResolver().bulkInsert(TransferProvider.CONTENT_URI,
                    rows.toArray(new ContentValues[rows.size()]));
        }
        TransferDatabase.notifyListener(listener);
    }

    /**
     * One row of the transfers table for a file of a message: is_send 1 for a file this phone
     * sends, 0 for one it receives; friend is the other phone's name.
     */
    public static ContentValues transferRow(TransferMessage message, TransferFile file, int isSend, String friend,
            long created) {
        ContentValues values = new ContentValues();
        values.put("packet_id", message.packetNo);
        values.put("filename", file.name);
        values.put("srcpath", file.path);
        values.put("file_type", file.fileType);
        values.put("file_size", file.size);
        values.put("is_send", isSend);
        values.put("friend", friend);
        values.put("mac_address", message.macAddress);
        values.put("status", message.status);
        values.put("whole_status", message.wholeStatus);
        values.put("created", created);
        // position is the progress in bytes; it starts at 0, and EntityRefresher later sets it
        // from transferSize.
        values.put("position", 0);
        return values;
    }
}
