/*
 * Creates one directory named dir_name inside path. It answers code 0 on success, or code 1 with a
 * message for missing parameters, an existing entry or a failed create.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDirAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject ret = new JSONObject();
        String dirName = (String) params.get("dir_name");
        String path = (String) params.get("path");
        if (dirName == null || path == null) {
            ret.put("code", 1).put("msg", Messages.getMessage("params_missing"));
        } else {
            File newDir = new File(path, dirName);
            // Any existing entry with that name, whether file or directory, counts as existing.
            if (newDir.exists()) {
                ret.put("code", 1).put("msg", Messages.getMessage("dir_exist"));
            } else if (newDir.mkdir()) {
                ret.put("code", 0);
            } else {
                ret.put("code", 1).put("msg", Messages.getMessage("create_failed"));
            }
        }
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
