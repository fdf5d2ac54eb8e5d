/*
 * Streams a file to the client as a download attachment. handle records the transfer with a
 * formatted size before serving, while serveFile serves the same way without tracking. Both go
 * through buildFileResponse, which returns either the file stream or a JSON error as text.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.WebEventTracker;
import cn.m15.gotransfer.utils.FileUtils;

public class DownloadAction extends BaseAction {
    /**
     * Content-Length is taken from file.length() when the header is built, and Accept-Ranges
     * advertises byte ranges.
     */
    private HttpResponse buildResponse(HttpStatus status, String mimeType, InputStream data, File file) {
        HttpResponse response = createResponse(status, mimeType, data);
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Disposition", "attachment;filename=" + file.getName());
        response.addHeader("Content-Length", "" + file.length());
        return response;
    }

    private HttpResponse buildFileResponse(String path) throws JSONException {
        JSONObject ret = new JSONObject();
        File file = path != null ? new File(path) : null;
        // A null path and a missing file both answer params_missing. file_not_exist appears only
        // when opening fails after the exists check, for example on a directory, which
        // FileInputStream rejects with FileNotFoundException.
        if (path != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(path);
                // The open stream is handed to the response and is not closed here.
                return buildResponse(HttpStatus.OK, "application/octet-stream", fis, file);
            } catch (FileNotFoundException e) {
                ret.put("code", 1).put("msg", Messages.getMessage("file_not_exist"));
            }
        } else {
            ret.put("code", 1).put("msg", Messages.getMessage("params_missing"));
        }
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }

    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        String path = (String) params.get("path");
        if (path != null) {
            // The request's params map is changed in place: "size" is added before reporting, and
            // a missing file reports length 0.
            params.put("size", FileUtils.formatFileSize(new File(path).length()));
            WebEventTracker.reportWebTransfer(params);
        }
        return buildFileResponse(path);
    }

    public HttpResponse serveFile(String path) throws JSONException {
        return buildFileResponse(path);
    }
}
