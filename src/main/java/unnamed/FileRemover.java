/*
 * Recursive delete that walks a folder depth first, removing children before the folder itself,
 * and treats a path that no longer exists as success.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file, or a folder with everything under it.
 */
public class FileRemover {

    /**
     * Returns true when nothing is left at the path.
     */
    public static boolean removeFile(String path) {
        File file = new File(path);
        // A link to a folder is removed itself; what it points at is left alone.
        if (file.isDirectory() && !isLink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    removeFile(child.getAbsolutePath());
                }
            }
        }
        // delete fails on a non-empty folder, so a child that could not be removed makes this
        // return false; a path that was never there returns true.
        return file.delete() || !file.exists();
    }

    /**
     * A file counts as a link when its canonical path, with the parent resolved first, differs
     * from its absolute path; an IOException is also treated as a link, so that folder is not
     * descended into.
     */
    private static boolean isLink(File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            File inParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !inParent.getCanonicalFile().equals(inParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
