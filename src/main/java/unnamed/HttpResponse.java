/*
 * Thin subclass that lets the app build NanoHTTPD responses with its own HttpStatus values; both
 * constructors pass straight through.
 */
package unnamed;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * An answer of the built-in web server: a text (sent as UTF-8) or a stream, with headers
 * (addHeader).
 */
public class HttpResponse extends NanoHTTPD.Response {
    public HttpResponse(HttpStatus status, String mimeType, String text) {
        super(status, mimeType, text);
    }

    public HttpResponse(HttpStatus status, String mimeType, InputStream data) {
        super(status, mimeType, data);
    }
}
