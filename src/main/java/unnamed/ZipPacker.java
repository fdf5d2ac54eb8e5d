/*
 * Builds a zip of the given files and directories in java.io.tmpdir, named by the current
 * milliseconds. It returns the zip's path, or null after deleting the partial file. zipTo writes
 * each top-level path under its own name, and addToZip recurses so directory contents are stored
 * under "dir/child" entry names. The first directory that cannot be listed stops the whole
 * archive.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipPacker {
    public static String zipFiles(String[] paths) {
        String zipInTmpPath = null;
        Date date = new Date();
        // Two calls in the same millisecond get the same name, and the later one overwrites the
        // file.
        String toPath = System.getProperty("java.io.tmpdir") + File.separator + date.getTime() + ".zip";
        try {
            if (zipTo(toPath, paths)) {
                zipInTmpPath = toPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This also covers a zipTo that threw, so no partial zip is left behind.
        if (zipInTmpPath == null) {
            new File(toPath).delete();
        }
        return zipInTmpPath;
    }

    private static boolean zipTo(String toPath, String[] paths) throws IOException {
        boolean isZipSucc = true;
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toPath)));
        // File bytes go through this buffer on top of zos, so they must be flushed before the next
        // entry starts, or they land in the wrong entry.
        BufferedOutputStream bos = new BufferedOutputStream(zos);
        try {
            for (String path : paths) {
                if (isZipSucc) {
                    File file = new File(path);
                    // Entry names start at each path's last component; two top-level paths with
                    // the same name give a duplicate entry, which ZipOutputStream throws as an
                    // IOException.
                    isZipSucc = addToZip(zos, file, file.getName(), bos);
                } else {
                    break;
                }
            }
        } finally {
            bos.close();
            zos.close();
        }
        return isZipSucc;
    }

    private static boolean addToZip(ZipOutputStream zos, File file, String fileName, BufferedOutputStream bos) throws IOException {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles == null) {
                return false;
            }
            // An empty directory gets its own entry with a trailing separator so that it survives;
            // non-empty ones are implied by their children's entries.
            if (subFiles.length == 0) {
                zos.putNextEntry(new ZipEntry(fileName + File.separator));
            }
            for (int i = 0; i < subFiles.length; i++) {
                // The first failure at any depth aborts the rest.
                if (!addToZip(zos, subFiles[i], fileName + File.separator + subFiles[i].getName(), bos)) {
                    return false;
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(fileName));
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            try {
                byte[] bs = new byte[2048];
                while (true) {
                    int len = bis.read(bs);
                    if (len == -1) {
                        break;
                    }
                    bos.write(bs, 0, len);
                }
                // This flush pushes the buffered bytes into the current entry before the next
                // putNextEntry call.
                bos.flush();
            } finally {
                bis.close();
            }
        }
        return true;
    }
}
