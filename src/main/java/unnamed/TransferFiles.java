package unnamed;

import java.io.File;

/**
 * What a contacts import reads: the vCard file, the folder of its photos, and whether contacts
 * already on the device are skipped. ContactsImportTask unzips whatever skipKnownContacts is.
 */
public class TransferFiles {
    public File sourceFile;
    public File photoFolder;
    public boolean skipKnownContacts;
}
