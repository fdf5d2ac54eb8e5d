/*
 * Background step of a contacts import: first unpacks the received archive into the type 6 folder,
 * then hands the file locations and the running totals to ContactsHelper.runImport on the same
 * thread. The unzip has to finish first because the files the import is given point into that
 * folder.
 */
package unnamed;

import android.content.Context;

import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.utils.ZipUtil;

import java.io.IOException;

/**
 * Unzips the received contacts (type 6) into their folder and imports them (ContactsHelper.runImport).
 */
class ContactsImportTask implements Runnable {
    final ContactsHelper owner;
    final ImportResult importTotals;
    final TransferFiles files;
    final SyncCallback callback;
    final Context context;

    ContactsImportTask(ContactsHelper owner, SyncCallback callback, Context context, TransferFiles files, ImportResult importTotals) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.files = files;
        this.importTotals = importTotals;
    }

    @Override
    public void run() {
        // Type 6 picks both the zip name and the storage path.
        try {
            ZipUtil.unzip(FileTypes.zipNameForType(6), StorageUtil.getDirectory(6));
        }
        catch (IOException e) {
            e.printStackTrace();
            // Failure is reported for type 6 with no result objects, so the callback must accept
            // null for both.
            callback.onSyncEnd(6, false, null, null);
            // A failed unzip ends the task with this one status; the import does not run.
            return;
        }
        owner.runImport(this.context, this.files, this.importTotals, this.callback);
    }
}
