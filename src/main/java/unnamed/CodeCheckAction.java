/*
 * Checks the "code" parameter against VerificationCode.expectedCode and answers with JSON: code 0
 * on a match, or code 1 with the localized code_wrong message when the parameter is missing or
 * differs. The HTTP status is 200 either way.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeCheckAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject json = new JSONObject();
        String code = (String) params.get("code");
        if(code == null || !VerificationCode.expectedCode.equals(code)) {
            json.put("code", 1).put("msg", Messages.getMessage("code_wrong"));
        } else {
            json.put("code", 0);
        }
        return createResponse(HttpStatus.OK, "text/plain", json.toString());
    }
}
