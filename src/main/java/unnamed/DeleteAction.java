/*
 * Deletes one or more "|"-separated paths through FileRemover and, for image extensions, also
 * removes the matching MediaStore row. With upload_cancel set to "1" it cleans up after a
 * cancelled upload instead: each path is tried, then its alternate path under root, then the path
 * removed before it, and every item counts as a success. The answer is code 0 with the count when
 * every item counted, else code 2.
 */
package unnamed;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.utils.FileUtils;

public class DeleteAction extends BaseAction {
    private static final String[] IMAGE_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "gif", "bmp"};
    /**
     * Set at the start of handle so that deleteMediaRecord can reach the content resolver; it must
     * be set before any delete.
     */
    private Context context;

    private void deleteMediaRecord(String path) {
        // Rows are matched on the _data column against the path exactly as given in the request,
        // not the absolute path.
        this.context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }

    private boolean isImageFile(String path) {
        return Arrays.asList(IMAGE_EXTENSIONS).contains(FileUtils.getFileExtension(path));
    }

    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        this.context = context;
        JSONObject ret = new JSONObject();
        String path = (String) params.get("path");
        String root = (String) params.get("r");
        String uploadCancel = (String) params.get("upload_cancel");
        if (path == null) {
            ret.put("code", 1).put("msg", Messages.getMessage("params_missing"));
            return createResponse(HttpStatus.OK, "text/plain", ret.toString());
        }
        String[] filePaths;
        // A bare "|" is regex alternation, hence the class "[|]". For example, "a|b" gives
        // ["a","b"]; split drops trailing empty strings, so "a|" gives ["a"].
        if (path.indexOf("|") == -1) {
            filePaths = new String[]{path};
        } else {
            filePaths = path.split("[|]");
        }
        int successNum = 0;
        String successPath = null;
        int filePathsLen = filePaths.length;
        for (int i = 0; i < filePathsLen; i++) {
            path = filePaths[i];
            File file = new File(path);
            String absPath = file.getAbsolutePath();
            // Any value other than "1", including null, takes the normal delete path.
            if (TextUtils.isEmpty(uploadCancel) || !"1".equals(uploadCancel)) {
                // A missing file or a failed removal leaves the item uncounted, which makes the
                // reply code 2.
                if (file.exists() && FileRemover.removeFile(file.getAbsolutePath())) {
                    if (isImageFile(path)) {
                        deleteMediaRecord(path);
                    }
                    successNum++;
                }
            } else {
                File alterFile = new File(FileUtils.getAlternatePath(absPath, root));
                if (!file.exists()) {
                    if (alterFile.exists()) {
                        absPath = alterFile.getAbsolutePath();
                    } else {
                        // Example: for "a|b" where a was removed and b has no file and no
                        // alternate, absPath falls back to a's path. The item is still counted.
                        // For a first item with neither file, successPath is null and the isEmpty
                        // check skips removal.
                        absPath = successPath;
                    }
                }
                if (!TextUtils.isEmpty(absPath)) {
                    FileRemover.removeFile(absPath);
                }
                successNum++;
                successPath = absPath;
            }
        }
        // Even one uncounted item turns the whole reply into code 2 without a count.
        if (filePathsLen != successNum) {
            ret.put("code", 2).put("msg", Messages.getMessage("delete_failed"));
        } else {
            ret.put("code", 0).put("count", successNum);
        }
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
