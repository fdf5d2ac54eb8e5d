/*
 * Recounts the cards in the last exported vCard and stores the result in the shared contacts
 * counter, 0 when no file exists.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Number of contacts in the exported contacts.vcf, kept as the type 6 counter.
 */
public class ExportedContacts {
    public static int count(Context context) {
        File vcf = new File(StorageUtil.getDirectory(6), ContactsSyncTask.VCF_NAME);
        SyncTask.contactsCount = vcf.exists() ? ContactsHelper.countContactsInFile(vcf) : 0;
        return SyncTask.contactsCount;
    }
}
