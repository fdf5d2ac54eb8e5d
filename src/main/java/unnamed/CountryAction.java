/*
 * Reports the current language from Messages as "country", along with "enable", which is 1 only
 * when at least one storage path is found and 0 for a null or empty list.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject ret = new JSONObject();
        String[] paths = StorageUtil.getStoragePaths(context);
        ret.put("enable", (paths == null || paths.length == 0) ? 0 : 1);
        ret.put("code", 0);
        ret.put("country", Messages.currentLanguage());
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
