/*
 * Plugs contacts into the generic sync flow. Export counts the device contacts, then asks
 * ContactsHelper to write the vCard and photos asynchronously, reporting through the callback
 * stored by setCallback, so setCallback must come before startExport. Import ignores archivePath,
 * builds the file locations from the type 6 folder and passes the callback it is given.
 */
package unnamed;

import android.content.Context;
import android.provider.ContactsContract;

import java.io.File;

/**
 * Contact sync (type 6). Export writes contacts.vcf and the Pic folder into the type 6 folder
 * through ContactsHelper; the caller zips them when the callback reports the status. Import
 * unzips contacts.zip there and reads contacts.vcf back.
 */
public class ContactsSyncTask extends SyncTask {
    static final String VCF_NAME = "contacts.vcf";
    static final String PHOTO_DIR = "Pic";

    private SyncCallback callback;

    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Number of contacts on the device; 0 when they cannot be read.
     */
    public static int count(Context context) {
        return ProviderRowsTask.countRows(context, ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public void startExport(Context context) {
        // The counter is set before the export starts, from the device count rather than the
        // number of cards written.
        contactsCount = count(context);
        ExportOptions options = new ExportOptions();
        options.exportDir = StorageUtil.getDirectory(6);
        options.vcfName = VCF_NAME;
        options.photoDirName = PHOTO_DIR;
        // export contacts without phone numbers too, with their photos
        options.phonesOnly = false;
        options.withPhotos = true;
        ContactsHelper.getInstance().exportContactsAsync(context, options, callback);
    }

    @Override
    public void startImport(Context context, String archivePath, ImportResult importResult, SyncCallback callback) {
        TransferFiles files = new TransferFiles();
        files.sourceFile = new File(StorageUtil.getDirectory(6), VCF_NAME);
        files.photoFolder = new File(StorageUtil.getDirectory(6), PHOTO_DIR);
        // Asks the import to skip cards that match contacts already on the device.
        files.skipKnownContacts = true;
        ContactsHelper.getInstance().importContactsAsync(context, files, importResult, callback);
    }
}
