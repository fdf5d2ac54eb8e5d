/*
 * Exposes the transfers table through a ContentResolver. A uri is matched either to the whole
 * table or to one row; the row form narrows the caller's selection by _id. Every call that changes
 * at least one row notifies CONTENT_URI, and every cursor that query returns watches that same
 * uri, so lists built on either form reload. Inserts are accepted only on the table uri, and the
 * files table has no uri here.
 */
package cn.m15.gotransfer.sdk.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The transfer records (one row per file of a transfer). content://AUTHORITY/transfers is the
 * whole table, content://AUTHORITY/transfers/ID one row. Every change notifies CONTENT_URI.
 */
public class TransferProvider extends ContentProvider {
    public static final String AUTHORITY = "cn.m15.gotransfer.transfer";
    /**
     * Every caller in this code passes this uri; a single row is this uri with /ID appended.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TransferDbHelper.TABLE_TRANSFERS);

    private static final int TRANSFERS = 1;
    private static final int TRANSFER_ID = 2;
    /**
     * With NO_MATCH, an unknown uri makes match return -1; table() and both insert methods turn
     * that into an IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, TransferDbHelper.TABLE_TRANSFERS, TRANSFERS);
        // # matches digits only, so transfers/abc matches neither pattern and is rejected.
        MATCHER.addURI(AUTHORITY, TransferDbHelper.TABLE_TRANSFERS + "/#", TRANSFER_ID);
    }

    private TransferDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // This is the same singleton FileDatabase uses, so one open database serves both tables.
        dbHelper = TransferDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * For a single-row uri the row id is added to the selection as a parameter.
     */
    private static String whereWithId(Uri uri, String selection) {
        // parseId yields a long, so the id can go into the SQL text directly. The caller's
        // selection is wrapped in parentheses so that an OR inside it cannot widen the _id
        // condition. Example: transfers/7 with status<200 gives _id=7 AND (status<200).
        String where = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case TRANSFERS:
            case TRANSFER_ID:
                return TransferDbHelper.TABLE_TRANSFERS;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // table() runs first, so an unknown uri throws before the database is opened.
        String table = table(uri);
        if (MATCHER.match(uri) == TRANSFER_ID) {
            selection = whereWithId(uri, selection);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Every cursor watches CONTENT_URI, the one uri that notifyChange uses, whatever uri the
        // cursor was queried by.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case TRANSFERS:
                return "vnd.android.cursor.dir/vnd.gotransfer.transfer";
            case TRANSFER_ID:
                return "vnd.android.cursor.item/vnd.gotransfer.transfer";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != TRANSFERS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(TransferDbHelper.TABLE_TRANSFERS, null, values);
        // SQLiteDatabase.insert returns -1 on failure; that case returns null and sends no notice.
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (MATCHER.match(uri) != TRANSFERS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // One transaction for the whole array instead of one commit per row. A row whose insert
        // returns -1 is skipped and not counted, and the other rows are still committed.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(TransferDbHelper.TABLE_TRANSFERS, null, v) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notice for the whole batch, and none if nothing was added, so listeners reload at
        // most once.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (MATCHER.match(uri) == TRANSFER_ID) {
            selection = whereWithId(uri, selection);
        }
        int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        // A selection that matches no row returns 0 and sends no notice; delete below does the
        // same.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (MATCHER.match(uri) == TRANSFER_ID) {
            selection = whereWithId(uri, selection);
        }
        int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }
}
