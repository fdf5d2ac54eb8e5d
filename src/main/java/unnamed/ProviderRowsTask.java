package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.m15.gotransfer.sdk.entity.TransferFileManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Sync of one content provider table as a zipped JSON array of rows (column name to string
 * value). Export writes every row; import inserts the rows whose key columns match no row on the
 * device, and reports through the callback under the task's type code.
 */
abstract class ProviderRowsTask extends SyncTask {
    final int type;
    final Uri uri;
    final String[] columns;
    final String selection;
    /** Columns that together identify a row when looking for duplicates. */
    final String[] keyColumns;

    ProviderRowsTask(int type, Uri uri, String[] columns, String selection, String[] keyColumns) {
        this.type = type;
        this.uri = uri;
        this.columns = columns;
        this.selection = selection;
        this.keyColumns = keyColumns;
    }

    abstract String zipPath();

    /** Stores the exported count in the counter getCounter reads for this type. */
    abstract void setCount(int count);

    /** The row with extra values the insert needs; the default adds nothing. */
    void completeRow(ContentValues values) {
    }

    static int countRows(Context context, Uri uri, String selection) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String keyOf(String[] values) {
        return TextUtils.join("\u0001", values);
    }

    private Set<String> deviceKeys(Context context) {
        Set<String> keys = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, keyColumns, selection, null, null);
            if (cursor != null) {
                String[] values = new String[keyColumns.length];
                while (cursor.moveToNext()) {
                    for (int i = 0; i < keyColumns.length; i++) {
                        values[i] = String.valueOf(cursor.getString(i));
                    }
                    keys.add(keyOf(values));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;
    }

    @Override
    public void startExport(Context context) {
        JSONArray rows = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < columns.length; i++) {
                        row.put(columns[i], cursor.getString(i));
                    }
                    rows.add(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        writeZip(zipPath(), rows.toJSONString());
        setCount(rows.size());
        TransferFileManager.getInstance().addFileByPath(type, zipPath(), rows.size());
    }

    @Override
    public void startImport(final Context context, final String archivePath, final ImportResult importResult, final SyncCallback callback) {
        new Thread() {
            @Override
            public void run() {
                importRows(context, archivePath, importResult, callback);
            }
        }.start();
    }

    void importRows(Context context, String zipPath, ImportResult result, SyncCallback callback) {
        if (callback != null) {
            callback.onSyncStart(type, null, null);
        }
        try {
            JSONArray rows = JSON.parseArray(readZip(zipPath));
            int total = rows == null ? 0 : rows.size();
            Set<String> existing = deviceKeys(context);
            String[] key = new String[keyColumns.length];
            for (int index = 0; index < total; index++) {
                JSONObject row = rows.getJSONObject(index);
                for (int i = 0; i < keyColumns.length; i++) {
                    key[i] = String.valueOf(row.getString(keyColumns[i]));
                }
                if (!existing.add(keyOf(key))) {
                    result.replicatedCount++;
                } else {
                    ContentValues values = new ContentValues();
                    for (String column : columns) {
                        if (row.getString(column) != null) {
                            values.put(column, row.getString(column));
                        }
                    }
                    completeRow(values);
                    Uri inserted = null;
                    try {
                        inserted = context.getContentResolver().insert(uri, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (inserted != null && ContentUris.parseId(inserted) > 0) {
                        result.successCount++;
                    } else {
                        result.failedCount++;
                        result.failedItems.add(TextUtils.join(" ", key) + "\n");
                    }
                }
                if (callback != null) {
                    callback.onSyncProgress(type, Float.valueOf((float) index / total), Integer.valueOf(index),
                            Integer.valueOf(total), null);
                }
            }
            if (callback != null) {
                callback.onSyncEnd(type, true, result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSyncEnd(type, false, null, null);
            }
        }
    }
}
