/*
 * Copies files and directory trees and returns 0 when copied, 1 when failed, or 2 when blocked
 * because the target exists and overwrite is 0. copyPathAs picks the target name, copies a plain
 * file directly and walks a directory, recursing through copyPath for subfolders. Every method is
 * static synchronized on the class, so only one copy runs at a time across threads.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {
    /**
     * Returns 0 on success, 1 on failure and 2 if the target exists and overwrite is 0.
     */
    public static synchronized int copyFile(File originFile, File newFile, int overwrite) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        int result = 0;
        // Any nonzero overwrite replaces the target; FileOutputStream truncates an existing file.
        if (!newFile.exists() || overwrite != 0) {
            try {
                in = new BufferedInputStream(new FileInputStream(originFile));
                out = new BufferedOutputStream(new FileOutputStream(newFile));
                // Data moves in 5 KB chunks.
                byte[] bs = new byte[5120];
                while (true) {
                    int len = in.read(bs);
                    if (len == -1) {
                        break;
                    }
                    out.write(bs, 0, len);
                }
                out.flush();
                // This checks only that the target exists, not its size.
                if (!newFile.exists()) {
                    result = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = 1;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore close failure
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore close failure
                    }
                }
            }
            return result;
        } else {
            return 2;
        }
    }

    public static synchronized int copyPath(String fromPath, String toPath, int overwrite) {
        return copyPathAs(fromPath, toPath, overwrite, "");
    }

    public static synchronized int copyPathAs(String fromPath, String toPath, int overwrite, String newName) {
        int errCode;
        File fromFile = new File(fromPath);
        File toFile;
        // Example: fromPath "/a/b.txt" with toPath "/c" gives "/c/b.txt", or "/c/x.txt" when
        // newName is "x.txt".
        if (newName.length() == 0) {
            toFile = new File(toPath + File.separator + fromFile.getName());
        } else {
            toFile = new File(toPath + File.separator + newName);
        }
        // A source that does not exist also lands in the directory branch; listFiles then returns
        // null and the result is 1, after mkdirs may already have created the target.
        if (fromFile.isFile()) {
            errCode = copyFile(fromFile, toFile, overwrite);
        } else {
            errCode = 0;
            // a folder that was already there is kept on failure: it may hold files of its own
            boolean existed = toFile.exists();
            if (existed) {
                // When the folder exists and overwrite is nonzero, the contents are merged into
                // it.
                if (overwrite == 0) {
                    return 2;
                }
            } else {
                toFile.mkdirs();
            }
            File[] files = fromFile.listFiles();
            if (files == null) {
                return 1;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // Each child's code replaces the previous one and only 1 stops the loop, so
                    // children returning 2 and then 0 leave 0.
                    errCode = copyFile(files[i], new File(toFile.getAbsoluteFile() + File.separator + files[i].getName()), overwrite);
                } else if (files[i].isDirectory()) {
                    // The child path and this target folder are passed on, so the subfolder keeps
                    // its own name under the target.
                    errCode = copyPath(fromFile.getAbsolutePath() + File.separator + files[i].getName(), toFile.getAbsolutePath(), overwrite);
                }
                if (errCode == 1) {
                    if (!existed) {
                        // Only a folder this call created is removed on failure.
                        FileRemover.removeFile(toFile.getAbsolutePath());
                    }
                    break;
                }
            }
        }
        return errCode;
    }
}
