/*
 * Accepts any non-hidden, readable entry, files and directories alike, for full directory
 * listings.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class ReadableFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        if (pathname.isHidden()) {return false;}
        if (!pathname.canRead()) return false;
        return true;
    }
}
