/*
 * Settings for one contacts export, filled by ContactsSyncTask and read by ContactsHelper.
 */
package unnamed;

/**
 * A plain mutable holder; no field is checked or defaulted here.
 */
public class ExportOptions {
    public String exportDir;
    public String vcfName;
    public boolean phonesOnly;
    public String photoDirName;
    public boolean withPhotos;
}
