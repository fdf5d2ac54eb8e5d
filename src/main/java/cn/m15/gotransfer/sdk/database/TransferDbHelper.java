/*
 * Creates and upgrades the SQLite schema used by TransferProvider and FileDatabase. getInstance
 * gives every caller the same helper, so both tables live in one database file that is opened
 * once.
 */
package cn.m15.gotransfer.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The transfer database: one row per file of a transfer (table transfers), and the files saved by
 * FileDatabase.saveFiles (table files).
 */
class TransferDbHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "gotransfer.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and so loses every transfer record and
     * every saved file.
     */
    static final int DATABASE_VERSION = 1;
    static final String TABLE_TRANSFERS = "transfers";
    static final String TABLE_FILES = "files";

    /**
     * Created lazily under the class lock held by getInstance.
     */
    private static TransferDbHelper instance;

    private TransferDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    static synchronized TransferDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, because the singleton
            // outlives any component that first asks for it.
            instance = new TransferDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status holds the code of one file, whole_status the code of its whole packet, and
        // position the bytes done so far.
        db.execSQL("CREATE TABLE " + TABLE_TRANSFERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "packet_id INTEGER, "
                + "filename TEXT, "
                + "is_send INTEGER DEFAULT 0, "
                + "friend TEXT, "
                + "file_type INTEGER DEFAULT 0, "
                + "status INTEGER DEFAULT 0, "
                + "file_size INTEGER DEFAULT 0, "
                + "created INTEGER DEFAULT 0, "
                + "position INTEGER DEFAULT 0, "
                + "localpath TEXT, "
                + "whole_status INTEGER DEFAULT 0, "
                + "mac_address TEXT, "
                + "srcpath TEXT)");
        // packet_id is the selection of every update in TransferDatabase and EntityRefresher and
        // of deleteFileRecord, so it gets an index.
        db.execSQL("CREATE INDEX transfers_packet_id ON " + TABLE_TRANSFERS + " (packet_id)");
        db.execSQL("CREATE TABLE " + TABLE_FILES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "path TEXT, "
                + "file_type INTEGER DEFAULT 0, "
                + "file_size INTEGER DEFAULT 0, "
                + "last_modified INTEGER DEFAULT 0, "
                + "items_count INTEGER DEFAULT 0, "
                + "created INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSFERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);
        onCreate(db);
    }
}
