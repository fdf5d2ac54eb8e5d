package unnamed;

/**
 * A plain mutable holder; no field is checked or defaulted here.
 */
public class ImportOptions {
    public String sourcePath;
    public String targetPath;
    public boolean overwrite;
    public String note;
    public boolean skipDuplicates;
}
