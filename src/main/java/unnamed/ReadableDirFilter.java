/*
 * Accepts only non-hidden, readable directories; FileListAction uses it for directory-only
 * listings.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class ReadableDirFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        if (pathname.isHidden()) return false;
        if (!pathname.canRead()) return false;
        if (!pathname.isDirectory()) return false;
        return true;
    }
}
