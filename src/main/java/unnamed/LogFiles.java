/*
 * Keeps log files on app-private storage: lines are appended to a named file in the log folder, a
 * finished file is moved into the done subfolder, and both folders are listed together for age
 * checks. Every folder helper recreates its folder first, and appendLine and completeFile share
 * the class lock, so those two never interleave.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The behaviour log files of UbRecorder, in the app's private files: the file being written in
 * "ublog", completed files moved to "ublog/done". File names start with their date, yyyyMMdd.
 */
class LogFiles {
    private static final String DIR = "ublog";
    private static final String DONE_DIR = "done";
    /** A file of this size or more is full and gets rotated. */
    static final long MAX_SIZE = 100 * 1024;
    /** Files older than this many days are deleted. */
    static final int KEEP_DAYS = 7;

    private LogFiles() {
    }

    /**
     * mkdirs returns false when the folder already exists, so its result is ignored and the folder
     * is simply ensured on every call.
     */
    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), DIR);
        dir.mkdirs();
        return dir;
    }

    private static File doneDir(Context context) {
        File dir = new File(dir(context), DONE_DIR);
        dir.mkdirs();
        return dir;
    }

    /** Appends the line (UTF-8, as given) to the file, creating it when missing. */
    static synchronized void appendLine(Context context, String line, String fileName) {
        FileOutputStream out = null;
        try {
            // The true flag opens in append mode, keeping earlier lines; a failure is logged and
            // the line is dropped.
            out = new FileOutputStream(new File(dir(context), fileName), true);
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(UbRecorder.TAG, "cannot write " + fileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    static boolean exists(Context context, String fileName) {
        return new File(dir(context), fileName).exists();
    }

    static boolean isFull(Context context, String fileName) {
        // A missing file has length 0, so it is never full; with MAX_SIZE 102400, a file of
        // exactly 102400 bytes already counts as full.
        return new File(dir(context), fileName).length() >= MAX_SIZE;
    }

    /** Moves the file, if it exists, to the completed files. */
    static synchronized void completeFile(Context context, String fileName) {
        File file = new File(dir(context), fileName);
        if (file.exists() && !file.renameTo(new File(doneDir(context), fileName))) {
            Log.e(UbRecorder.TAG, "cannot complete " + fileName);
        }
    }

    /** All log files, being written and completed. */
    static ArrayList listFiles(Context context) {
        ArrayList files = new ArrayList();
        File[] dirs = new File[] { dir(context), doneDir(context) };
        for (File dir : dirs) {
            // listFiles returns null when the folder cannot be read, and that folder is skipped.
            File[] list = dir.listFiles();
            if (list == null) {
                continue;
            }
            for (File file : list) {
                // The done folder sits inside the log folder, so this check keeps it out of the
                // result.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** True when the date the file name starts with is more than KEEP_DAYS days ago. */
    static boolean isExpired(String path) {
        String name = new File(path).getName();
        if (name.length() < 8) {
            return false;
        }
        try {
            // Only the first eight characters are parsed, in the default time zone; names too
            // short or not starting with a date never expire. The limit is 7 * 86,400,000 =
            // 604,800,000 ms.
            Date date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(name.substring(0, 8));
            return System.currentTimeMillis() - date.getTime() > KEEP_DAYS * 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return false;
        }
    }
}
