/*
 * Two separate writes. saveFiles goes straight to the files table through the shared
 * TransferDbHelper, in one transaction. deleteFileRecord goes through TransferProvider, so its
 * change notice reaches cursors on the transfers table before the listener hears of it.
 */
package cn.m15.gotransfer.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.util.ArrayList;

/**
 * Files kept in the database: the files of a send saved by TransferFileManager, and the removal
 * of a transfer record whose file was deleted.
 */
public class FileDatabase {

    private FileDatabase() {
    }

    /**
     * Adds one row per file to the files table; a file already saved under the same path is
     * replaced.
     */
    public static void saveFiles(Context context, ArrayList<TransferFile> files) {
        SQLiteDatabase db = TransferDbHelper.getInstance(context).getWritableDatabase();
        long now = System.currentTimeMillis();
        // All delete/insert pairs commit together; if any call throws, endTransaction runs without
        // setTransactionSuccessful, which rolls every one of them back.
        db.beginTransaction();
        try {
            for (TransferFile file : files) {
                // Deleting before inserting keeps one row per path; the schema sets no unique
                // constraint on path.
                db.delete(TransferDbHelper.TABLE_FILES, "path=?", new String[]{String.valueOf(file.path)});
                ContentValues values = new ContentValues();
                values.put("name", file.name);
                values.put("path", file.path);
                values.put("file_type", file.fileType);
                values.put("file_size", file.size);
                values.put("last_modified", file.lastModified);
                values.put("items_count", file.itemsCount);
                // All files saved by one call share one created time.
                values.put("created", now);
                db.insert(TransferDbHelper.TABLE_FILES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the transfer record of packetNo whose local file is path, then tells the listener.
     */
    public static void deleteFileRecord(Context context, long packetNo, String path, DataChangeListener listener) {
        context.getContentResolver().delete(TransferProvider.CONTENT_URI, "packet_id=? AND localpath=?",
                new String[]{String.valueOf(packetNo), path});
        TransferDatabase.notifyListener(listener);
    }
}
