/*
 * Packs one or more "|"-separated paths into a single zip in the temp folder through ZipPacker. It
 * answers with the zip's path as JSON, or with code 1 when a parameter is missing or zipping
 * fails.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDownloadAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        String[] paths;
        JSONObject ret = new JSONObject();
        String path = (String) params.get("path");
        if (path == null) {
            ret.put("code", 1).put("msg", Messages.getMessage("params_missing"));
        } else {
            if (path.indexOf("|") != -1) {
                paths = path.split("[|]");
            } else {
                paths = new String[]{path};
            }
            // Every path is checked before zipping starts. A missing one throws RuntimeException
            // carrying the message instead of returning JSON, leaving the reply to whatever calls
            // handle.
            for (String p : paths) {
                if (!new File(p).exists()) {
                    throw new RuntimeException(Messages.getMessage("file_not_exist"));
                }
            }
            String zipPath = ZipPacker.zipFiles(paths);
            // Null means zipping failed; ZipPacker has already deleted the partial file.
            if (zipPath != null) {
                ret.put("code", 0).put("path", zipPath);
            } else {
                ret.put("code", 1).put("msg", Messages.getMessage("zip_failed"));
            }
        }
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
