package unnamed;

import java.io.File;

/**
 * A plain holder; ContactsImportTask unzips whether or not zipped is set.
 */
public class TransferFiles {
    public File sourceFile;
    public File outputFile;
    public boolean zipped;
}
