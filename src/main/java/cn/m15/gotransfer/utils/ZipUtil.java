/*
 * Writes an archive by walking each source with a recursive add. A folder emits its own entry and
 * then its children, and file bytes go through one buffered copy loop. Extraction reads entries in
 * order and writes each one under the target folder. Both directions share copy, and every stream
 * is closed in a finally block, so a failure part-way still releases the file handles.
 */
package cn.m15.gotransfer.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders (recursively) into one archive, and extracts an archive into a folder.
 */
public class ZipUtil {

    /**
     * Writes srcs into dest, replacing it. Entry names are base followed by the file name, and a
     * folder's files are named folder/file. Sources that do not exist are left out.
     */
    public static void zip(File dest, String base, File[] srcs) throws IOException {
        File parent = dest.getParentFile();
        // The parent is created first so that FileOutputStream can open dest inside a folder that
        // does not exist yet.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing dest, so an old archive is replaced, not appended
        // to.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
        try {
            for (File src : srcs) {
                if (src != null && src.exists()) {
                    // A null base becomes the empty string, so entries sit at the archive root.
                    // For example, zipping folder "pics" holding "a.jpg" gives the entries "pics/"
                    // and "pics/a.jpg".
                    add(out, src, base == null ? "" : base);
                }
            }
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File src, String base) throws IOException {
        String name = base + src.getName();
        if (src.isDirectory()) {
            // The trailing slash is what marks a ZipEntry as a folder, so empty folders survive a
            // zip and unzip.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child gets the folder name plus a slash as its base, which builds paths
                    // such as "pics/2014/a.jpg" at any depth.
                    add(out, child, name + "/");
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new BufferedInputStream(new FileInputStream(src));
            try {
                // copy writes into the entry opened just above, and closeEntry finishes that entry
                // before the next putNextEntry.
                copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * Extracts every entry of the archive zip under destDir, creating folders as needed. An entry
     * whose name would leave destDir is refused.
     */
    public static void unzip(String zip, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        // The canonical form resolves ".." and links. The trailing separator stops a sibling such
        // as "/data/out2" from passing the prefix check for "/data/out".
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // An entry such as "../x" resolves outside destPath, so extraction stops with an
                // IOException. Entries written before it stay on disk.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parent = file.getParentFile();
                    // An archive may list a file before its folder entry, or without one, so the
                    // parent folder is created here as well.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        // Reading from the ZipInputStream returns -1 at the end of the current
                        // entry, not at the end of the whole archive, so each file gets only its
                        // own bytes.
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
                in.closeEntry();
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Uses an 8192-byte buffer. A read may fill less than the buffer, so only the first n
        // bytes are written.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
