/*
 * Serves an image from under one of the storage roots as image/jpeg: the file itself, or a
 * thumbnail that ThumbnailWriter builds at size 120 when "is_thumb" is "1". handle stores the
 * request's context in a field that loadThumbnail reads, so that assignment must come before the
 * thumbnail is made. A missing path, one outside the roots or one that does not exist makes handle
 * return null.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ImageFileAction extends BaseAction {
    private Context context;

    private ByteArrayOutputStream loadThumbnail(String path) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ThumbnailWriter writer = new ThumbnailWriter(context, 120);
        // The buffer is handed back only when the writer reports success; otherwise the caller
        // gets null.
        return writer.write(path, os) ? os : null;
    }

    /** Whether the path is inside a storage root, where the photos, the app icons and the browsed files are. */
    private static boolean isInStorage(Context context, String path) throws IOException {
        // Canonical paths resolve ".." parts and symbolic links before the prefix test. The
        // appended separator keeps a root such as /storage/a from matching /storage/ab/x, and the
        // root directory itself does not match.
        String canonical = new File(path).getCanonicalPath();
        for(String root : StorageUtil.getStoragePaths(context)) {
            if(canonical.startsWith(new File(root).getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws IOException {
        HttpResponse response = null;
        this.context = context;
        String path = (String) params.get("path");
        String isThumb = (String) params.get("is_thumb");
        if(path != null && isInStorage(context, path)) {
            if(new File(path).exists()) {
                long contentLength = 0;
                InputStream stream = null;
                if("1".equals(isThumb)) {
                    ByteArrayOutputStream os = loadThumbnail(path);
                    if(os != null) {
                        // Content-Length is the size of the encoded thumbnail, not of the source
                        // file.
                        contentLength = os.toByteArray().length;
                        stream = new ByteArrayInputStream(os.toByteArray());
                    }
                } else {
                    try {
                        stream = new FileInputStream(path);
                        contentLength = new File(path).length();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                response = createResponse(HttpStatus.OK, "image/jpeg", stream);
                response.addHeader("Content-Length", "" + contentLength);
            }
        }
        return response;
    }

}
