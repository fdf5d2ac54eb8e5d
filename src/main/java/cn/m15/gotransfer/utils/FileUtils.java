/*
 * Gathers static helpers for the per-type storage folders, file sizes and names, free space, and
 * listing. Folders come from StorageUtil.getDirectory by type number: init creates them and
 * cleanUp empties the sync range. The size helpers recurse into folders. The filters and the
 * comparator are built once and shared by every caller that lists or sorts folders.
 */
package cn.m15.gotransfer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import unnamed.FileRemover;
import unnamed.ReadableDirFilter;
import unnamed.StorageUtil;

/**
 * File helpers shared by the pickers, the sync screens and the web actions.
 */
public class FileUtils {
    public static final FileFilter directoryFilter = new DirectoryFilter();
    public static final FileFilter visibleDirectoryFilter = new ReadableDirFilter();
    public static final FileFilter fileOnlyFilter = new FileOnlyFilter();
    public static final FileFilter visibleFileFilter = new VisibleFileFilter();
    public static final Comparator fileComparator = new FileSortComparator();

    /**
     * Makes sure every per-type folder exists.
     */
    public static void init() {
        // Covers types 0 to 10 but skips 5, so no folder is created for type 5. mkdirs returns
        // false and changes nothing when a folder already exists, so calling init again is
        // harmless.
        for (int type = 0; type <= 10; type++) {
            if (type != 5) {
                new File(StorageUtil.getDirectory(type)).mkdirs();
            }
        }
    }

    /**
     * Empties the sync folders (types 6 to 10: the archives and what was unpacked from them).
     */
    public static void cleanUp() {
        for (int type = 6; type <= 10; type++) {
            // listFiles returns null for a missing or unreadable folder, hence the check. Only the
            // folder's contents are removed; the folder itself stays.
            File[] files = new File(StorageUtil.getDirectory(type)).listFiles();
            if (files != null) {
                for (File file : files) {
                    FileRemover.removeFile(file.getAbsolutePath());
                }
            }
        }
    }

    public static boolean isExternalReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True for the primary external storage root, the one shown under the storage label.
     */
    public static boolean isRootStorage(Context context, String path) {
        if (path == null) {
            return false;
        }
        // File.equals compares path names, not the files on disk, so both sides are made absolute
        // first. Symlinks are not resolved, so a link to the root does not match.
        return new File(path).getAbsoluteFile().equals(Environment.getExternalStorageDirectory().getAbsoluteFile());
    }

    /**
     * The text after the last dot of the name, in lower case, or null when there is none.
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return null;
        }
        // Taking the last name segment first keeps a dot in a folder name from counting; for
        // example "a.b/readme" gives null.
        name = new File(name).getName();
        int dot = name.lastIndexOf('.');
        // A trailing dot counts as no extension, so "file." gives null. A name like ".nomedia"
        // gives "nomedia", because a dot at index 0 is accepted.
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        // Locale.ENGLISH keeps lower-casing the same on devices set to languages with special case
        // rules, such as the Turkish dotted I.
        return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The length of a file, or the total length of every file under a folder.
     */
    public static long getFileSize(File file) {
        // A missing path is neither a file nor a folder; its listFiles is null, so it counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Recursion follows every child folder. For example, a folder holding a 100-byte
                // file and a subfolder with a 50-byte file totals 150.
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * For example 1536 gives "1.5 KB" and 500 gives "500 B".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Trace: 1536 / 1024.0 = 1.5, which is below 1024, so the unit stays KB. 3,221,225,472
        // becomes 3,145,728, then 3072, then 3.0, giving "3.0 GB".
        double value = size / 1024.0;
        int unit = 0;
        // The loop stops at TB, so larger sizes show as thousands of TB instead of running past
        // the end of the units array.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US forces a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static boolean isWritable(Context context, String path) {
        File file = new File(path);
        // Both checks must pass, so a plain file or a missing path gives false.
        return file.isDirectory() && file.canWrite();
    }

    /**
     * Where an upload lands when its own folder cannot take it: the same name directly under
     * root. Without a root the path is returned as it is.
     */
    public static String getAlternatePath(String absPath, String root) {
        if (root == null || root.length() == 0) {
            return absPath;
        }
        // Only the last name segment is kept. For example, "/sdcard/a/b/x.txt" with root "/sdcard"
        // gives "/sdcard/x.txt".
        return new File(root, new File(absPath).getName()).getAbsolutePath();
    }

    /**
     * True when the files to copy need more room than the target folder has free.
     */
    public static boolean isDiskFull(String[] fromPaths, String toPath) {
        long needed = 0;
        for (String path : fromPaths) {
            // A source that is a folder counts its whole contents, and a missing source adds 0.
            needed += getFileSize(new File(path));
        }
        // getUsableSpace gives 0 when toPath names no existing partition or folder, so any
        // non-empty copy to a missing folder counts as full.
        return needed > new File(toPath).getUsableSpace();
    }

    public static void sortFiles(File[] files) {
        // Sorts in place, in the order FileSortComparator defines.
        Arrays.sort(files, fileComparator);
    }

    /**
     * True when the folder holds at least one folder that the filter accepts.
     */
    public static boolean hasSubDir(String path, FileFilter filter) {
        File[] files = new File(path).listFiles(filter);
        if (files != null) {
            for (File file : files) {
                // The filter may accept plain files as well, so each result is still checked for
                // being a folder.
                if (file.isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }
}
