/*
 * Backs a content provider registered under the authority "media" with one in-memory SQLite
 * database held in a static field. install must run first, since it creates the tables and
 * registers the provider. add and the provider methods then share that database. Each provider
 * call picks its table from the uri path. insert and delete notify observers of the uri, so
 * cursors returned by query see the change.
 */
package cn.m15.gotransfer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test fixture standing in for the device's media provider (authority "media"), which
 * Robolectric does not have: three SQLite tables (images, audio, video) with the MediaStore
 * columns the app reads, queried as the real provider would be.
 */
public class MediaStoreFixture extends ContentProvider {
    /**
     * Shared by the static helpers and the provider instance Robolectric creates; each install
     * replaces it with a new, empty database.
     */
    private static SQLiteDatabase db;

    /** Registers the provider with empty tables. */
    public static void install() {
        // create(null) opens an in-memory database, so no rows outlive the test process.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                + " _data TEXT, _size INTEGER, date_modified INTEGER)");
        for (String table : new String[] {"audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER,"
                    + " _data TEXT, date_modified INTEGER, mime_type TEXT, duration INTEGER, artist TEXT)");
        }
        Robolectric.setupContentProvider(MediaStoreFixture.class, "media");
    }

    /** Adds a row to "images", "audio" or "video". */
    public static void add(String table, ContentValues values) {
        db.insert(table, null, values);
    }

    /**
     * Matched by path segment in this order: "/images/" gives images, else "/audio/" gives audio,
     * and anything else falls to video, e.g. a path ending "/video/media" or "/files".
     */
    private static String table(Uri uri) {
        String path = uri.getPath();
        return path.contains("/images/") ? "images" : path.contains("/audio/") ? "audio" : "video";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Cursor cursor = db.query(table(uri), projection, selection, args, null, null, sort);
        // Watched for changes, which insert and delete tell, as the real provider does.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from insert is appended to the uri, e.g. id 7 gives uri/7;
        // SQLiteDatabase.insert returns -1 when the row is not written, giving uri/-1.
        Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int deleted = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Unlike insert and delete, this sends no change notification.
        return db.update(table(uri), values, selection, args);
    }
}
