/*
 * Finds readable storage roots, maps a file name to a type code by its extension, and builds the
 * per-type folder on primary storage. Extension lists are lowercase and names are lowercased
 * before lookup, so matching ignores case.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Storage roots, the app's per-type folders and file type codes (see FileTypes: 0 pictures,
 * 1 video, 2 music, 3 other files, 4 apps).
 */
public class StorageUtil {
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "3gpp", "avi", "mkv", "mov",
            "wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "m4v", "webm", "ts");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "wma", "aac", "ogg", "flac",
            "m4a", "amr", "mid", "midi", "ape");
    /**
     * Folder names under the app folder, by file type; type 5 (folders) has none.
     */
    private static final String[] TYPE_FOLDERS = {"images", "videos", "music", "files", "apps", null,
            "contacts", "sms", "calllog", "bookmarks", "calendar"};

    /**
     * The readable storage roots: the primary external storage first, then any other volume
     * (such as a removable card) that has app folders.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory() && primary.canRead()) {
            paths.add(primary.getAbsolutePath());
        }
        // The first app folder is on the primary storage; the others are on secondary volumes.
        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < appDirs.length; i++) {
            File dir = appDirs[i];
            // An entry is null when its volume is unavailable.
            if (dir == null) {
                continue;
            }
            // <root>/Android/data/<package>/files gives <root>
            String path = dir.getAbsolutePath();
            int index = path.indexOf(File.separator + "Android" + File.separator + "data");
            // For example "/storage/card/Android/data/pkg/files" gives index 13 and root
            // "/storage/card"; a path without the marker, or with it at the very start, is
            // skipped.
            if (index <= 0) {
                continue;
            }
            File root = new File(path.substring(0, index));
            // Duplicate roots are added only once, keeping the primary storage first.
            if (root.isDirectory() && root.canRead() && !paths.contains(root.getAbsolutePath())) {
                paths.add(root.getAbsolutePath());
            }
        }
        // The array is empty when no storage is readable.
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * The type code by the name's extension: 0 image, 1 video, 2 audio, 4 apk, otherwise 3.
     */
    public static int getFileType(String name) {
        String ext = "";
        int dot = name.lastIndexOf('.');
        // A dot must follow the last separator, so "a.b/readme" has no extension and falls to type
        // 3, while "Photo.JPG" gives "jpg" and type 0.
        if (dot >= 0 && dot > name.lastIndexOf(File.separatorChar)) {
            ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        }
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return 0;
        } else if (VIDEO_EXTENSIONS.contains(ext)) {
            return 1;
        } else if (AUDIO_EXTENSIONS.contains(ext)) {
            return 2;
        } else if ("apk".equals(ext)) {
            return 4;
        }
        return 3;
    }

    /**
     * The app's folder for one file type on the primary storage, ending in "/", created when
     * missing. For example type 4 gives "/sdcard/GoTransfer/apps/".
     */
    public static String getDirectory(int fileType) {
        // Negative, out-of-range and type 5 codes fall back to the files folder; for example 5 and
        // 42 both use "files".
        String folder = fileType >= 0 && fileType < TYPE_FOLDERS.length && TYPE_FOLDERS[fileType] != null
                ? TYPE_FOLDERS[fileType] : TYPE_FOLDERS[3];
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "GoTransfer"), folder);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
