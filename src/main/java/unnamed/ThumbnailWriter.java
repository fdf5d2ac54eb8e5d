/*
 * Decodes a picture or video frame through ImageFetcher's processBitmap at the configured size and
 * streams it as JPEG into a caller-supplied stream.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.OutputStream;

/**
 * An ImageFetcher that can also write a thumbnail as JPEG, as the web server serves it.
 */
public class ThumbnailWriter extends ImageFetcher {

    public ThumbnailWriter(Context context, int imageSize) {
        super(context, imageSize);
    }

    /**
     * Writes a JPEG thumbnail of the image or video at path; false when it cannot be decoded.
     */
    public boolean write(String path, OutputStream out) {
        Bitmap bitmap = processBitmap(path);
        if (bitmap == null) {
            return false;
        }
        // Quality 85 out of 100; compress returns false when it cannot write the image, and out is
        // left open for the caller.
        return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
    }
}
