/*
 * Base for the request handlers: each subclass overrides handle, which receives the request
 * parameters and uploaded files, and builds its answer through one of the createResponse
 * overloads. Both overloads pass the new response through withHeaders, so text answers and stream
 * answers carry the same headers. The default handle answers 200 with empty plain text.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

public class BaseAction {
    protected HttpResponse handle(Context context, Map params, Map files) throws IOException, JSONException {
        return createResponse(HttpStatus.OK, "text/plain", "");
    }

    protected HttpResponse createResponse(HttpStatus status, String mimeType, String text) {
        return withHeaders(new HttpResponse(status, mimeType, text));
    }

    /** The range and cross-origin headers that every answer carries. */
    private static HttpResponse withHeaders(HttpResponse response) {
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET");
        response.addHeader("Access-Control-Allow-Credentials", "true");
        return response;
    }

    protected HttpResponse createResponse(HttpStatus status, String mimeType, InputStream data) {
        return withHeaders(new HttpResponse(status, mimeType, data));
    }
}
