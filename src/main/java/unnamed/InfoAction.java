/*
 * Builds the info reply as JSON text: code 0, the configured user name, the device model and each
 * storage root's path and byte counts, sent as text/plain with status OK.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "info" route: the phone's name and model and its storage roots with their total and free
 * bytes.
 */
public class InfoAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject ret = new JSONObject();
        JSONArray storages = new JSONArray();
        for (String path : StorageUtil.getStoragePaths(context)) {
            File root = new File(path);
            // free is getUsableSpace, the bytes this app may use, which can be less than the
            // unallocated space.
            storages.put(new JSONObject().put("path", path)
                    .put("total", root.getTotalSpace()).put("free", root.getUsableSpace()));
        }
        ret.put("code", 0).put("name", AppConfig.getInstance().userName).put("model", Build.MODEL)
                .put("storages", storages);
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
