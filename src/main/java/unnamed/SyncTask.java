/*
 * Counts the synced records per data type and moves a single string in and out of a zip file. The
 * five static counters are shared by every instance and reached by type code through getCounter.
 * writeZip stores a string as the only entry of a new archive, and readZip reads the first entry
 * back with the same default charset, so the two round-trip text. startExport and startImport do
 * nothing in this class unless overridden.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Base for sync tasks. The static counters are shared by all instances and read by type code
 * through getCounter.
 */
public class SyncTask {
    /**
     * Plain static fields with no locking, so any thread can write them and getCounter reads
     * whatever value is current.
     */
    public static int callsCount = 0;
    public static int smsCount = 0;
    public static int bookmarksCount = 0;
    public static int calendarCount = 0;
    public static int contactsCount = 0;

    /**
     * Unknown type codes return 0.
     */
    public static int getCounter(int type) {
        // Codes 6 to 10 map in order to contacts, SMS, calls, bookmarks and calendar; for example
        // getCounter(8) returns callsCount and getCounter(5) falls to the default.
        switch (type) {
            case 6:
                return contactsCount;
            case 7:
                return smsCount;
            case 8:
                return callsCount;
            case 9:
                return bookmarksCount;
            case 10:
                return calendarCount;
            default:
                return 0;
        }
    }

    // reads the first entry of the zip file; failures are rethrown to the caller
    public String readZip(String path) {
        ZipInputStream stream = null;
        // Stays empty when the archive has no entries.
        String result = "";

        try {
            stream = new ZipInputStream(new BufferedInputStream(new FileInputStream(path)));
            // Only the first entry is read; any later entries in the archive are ignored.
            if (stream.getNextEntry() != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                // Copies in 2048-byte chunks; read returns -1 at the end of the current entry, not
                // the end of the file.
                byte[] buffer = new byte[2048];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                // Decoded with the platform default charset, the same charset writeZip uses to
                // encode.
                result = output.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows the checked exception unchanged, without a throws clause.
            throw sneakyThrow(e);
        } finally {
            // stream is still null when opening the file threw, so there is nothing to close.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // An exception thrown here replaces any exception already leaving the try
                    // block.
                    throw sneakyThrow(e);
                }
            }
        }

        return result;
    }

    public void startExport(Context context) {
    }

    public void startImport(Context context, String archivePath, ImportResult importResult, SyncCallback callback) {
    }

    /**
     * Writes content as the only entry of a new zip at path, replacing any file there. The entry
     * name is the full path, and errors are only logged.
     */
    public void writeZip(String path, String content) {
        ZipOutputStream stream = null;

        try {
            // Encoded with the platform default charset so that readZip's toString decodes it the
            // same way.
            byte[] bytes = content.getBytes();
            stream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            ZipEntry entry = new ZipEntry(path);
            // The entry must be opened before writing and closed after; close then finishes the
            // archive.
            stream.putNextEntry(entry);
            stream.write(bytes);
            stream.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // close failures are ignored
                }
            }
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is rethrown as is, while
     * the compiler infers an unchecked T at each call site. The RuntimeException return type only
     * lets callers write "throw sneakyThrow(e)"; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
