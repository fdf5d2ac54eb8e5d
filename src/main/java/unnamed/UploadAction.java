/*
 * Reports the outcome of an upload. "path" must be present and "upload_result" must name the saved
 * file, or the answer is code 1 with params_missing or upload_failed, checked in that order. On
 * success the saved file's formatted size goes into params under "size", and reportWebTransfer
 * receives the whole map.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.WebEventTracker;
import cn.m15.gotransfer.utils.FileUtils;

public class UploadAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject json = new JSONObject();
        String path = (String) params.get("path");
        String uploadFilePath = (String) params.get("upload_result");
        if(path == null) {
            json.put("code", 1).put("msg", Messages.getMessage("params_missing"));
        } else if (TextUtils.isEmpty(uploadFilePath)) {
            json.put("code", 1).put("msg", Messages.getMessage("upload_failed"));
        } else {
            json.put("code", 0);
            File file = new File(uploadFilePath);
            String formatSize = FileUtils.formatFileSize(file.length());
            // This writes into the caller's map, so the map must accept puts, and the tracker sees
            // every request parameter plus the size.
            params.put("size", formatSize);
            WebEventTracker.reportWebTransfer(params);
        }
        return createResponse(HttpStatus.OK, "text/plain", json.toString());
    }

}
