/*
 * Imports SMS messages from a backup archive on its own thread, skipping messages the device
 * already has. run() reads the archive through the owning SmsBackupTask and parses SmsEntry
 * objects. It loads the date and address of each device message whose date appears in the backup,
 * then inserts the rest one by one. Counts and failed-message texts are added to the ImportResult
 * passed in, and progress and the outcome go to SyncCallback with the code 7.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class SmsImportThread extends Thread {
    final SmsBackupTask owner;
    final SyncCallback callback;
    final Context context;
    final String archivePath;
    final ImportResult syncInfo;

    SmsImportThread(SmsBackupTask owner, SyncCallback callback, Context context, String archivePath, ImportResult syncInfo) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.archivePath = archivePath;
        this.syncInfo = syncInfo;
    }

    @Override
    public void run() {
        if (this.callback != null) {
            this.callback.onSyncStart(7, null, null);
        }

        // Without a context or an archive path, the import ends at once as a failure.
        if (this.context != null && this.archivePath != null) {
            // From KitKat on, the package's app-ops mode is set to allowed before any insert;
            // initAppOps must come first so setSmsWriteMode has package info.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.owner.initAppOps(this.context);
                this.owner.setSmsWriteMode(AppOpsManager.MODE_ALLOWED);
            }

            long date;
            try {
                String json = this.owner.readZip(this.archivePath);
                if (!TextUtils.isEmpty(json)) {
                    // A message is skipped when one with its date and address is on the device.
                    List list = JSON.parseArray(json, SmsEntry.class);
                    String[] dates = new String[list.size()];
                    int index = 0;

                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ++index) {
                        SmsEntry entry = (SmsEntry) iterator.next();
                        dates[index] = String.valueOf(entry.date);
                    }

                    HashSet<String> known = new HashSet<String>();
                    // Dates go unquoted into the selection: dates 1000 and 2000 give "date IN (
                    // 1000,2000 ) ". An empty backup list skips the query and leaves known empty.
                    String dateList = TextUtils.join(",", dates);
                    if (!TextUtils.isEmpty(dateList)) {
                        Cursor cursor = this.context
                                .getContentResolver()
                                .query(SmsBackupTask.SMS_URI, SmsBackupTask.ADDRESS_DATE_PROJECTION,
                                        "date IN ( " + dateList + " ) ", null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                date = cursor.getLong(1);
                                String address = cursor.getString(0);
                                // A device message counts as a duplicate only when both date and
                                // address match.
                                known.add(date + " " + address);
                            }

                            cursor.close();
                        }
                    }

                    // Only device messages are matched, so two backup messages with the same date
                    // and address are both inserted.
                    ArrayList<SmsEntry> entries = new ArrayList<SmsEntry>();
                    for (Object item : list) {
                        SmsEntry entry = (SmsEntry) item;
                        if (!known.contains(entry.date + " " + entry.address)) {
                            entries.add(entry);
                        }
                    }

                    // With 10 backup messages of which 4 match the device, count is 6 and
                    // replicatedCount ends as 4.
                    int count = entries.size();
                    ContentValues[] valuesArray = new ContentValues[count];

                    for (index = 0; index < count; ++index) {
                        SmsEntry entry = entries.get(index);
                        ContentValues values = new ContentValues();
                        values.put(SmsBackupTask.ADDRESS_DATE_PROJECTION[0], entry.address);
                        values.put("body", entry.body);
                        values.put(SmsBackupTask.ADDRESS_DATE_PROJECTION[1], Long.valueOf(entry.date));
                        values.put("read", Integer.valueOf(entry.read));
                        values.put("type", Integer.valueOf(entry.type));
                        values.put("person", entry.person);
                        valuesArray[index] = values;
                        // A null URI ends the whole import as a failure; rows already inserted
                        // stay, and replicatedCount is not set.
                        Uri uri = this.context.getContentResolver().insert(SmsBackupTask.SMS_URI, values);
                        if (uri == null) {
                            this.callback.onSyncEnd(7, false, null, null);
                            return;
                        }

                        // date now holds the new row id; an id above zero counts as a success, and
                        // anything else counts as a failure with the entry's formatted text.
                        date = ContentUris.parseId(uri);
                        if (date > 0L) {
                            // Counts are added onto the ImportResult, so they build on whatever
                            // values it came with.
                            ++this.syncInfo.successCount;
                        } else {
                            ++this.syncInfo.failedCount;
                            if (!TextUtils.isEmpty(this.owner
                                    .formatEntry(this.context, entry))) {
                                this.syncInfo.failedItems.add(this.owner
                                        .formatEntry(this.context, entry));
                            }
                        }

                        // Progress is reported before the index advances, so 4 inserts report 0,
                        // 0.25, 0.5 and 0.75.
                        this.callback.onSyncProgress(7, (float) index / count, index, count, null);
                    }

                    // Counts every backup entry already on the device.
                    this.syncInfo.replicatedCount = list.size() - count;
                    if (this.callback != null) {
                        this.callback.onSyncEnd(7, true, this.syncInfo, null);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.callback != null) {
                    this.callback.onSyncEnd(7, false, null, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onSyncEnd(7, false, null, null);
        }
    }
}
