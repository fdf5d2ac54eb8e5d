/*
 * Minimal status set for the web server; getDescription returns code and phrase together, e.g.
 * "404 Not Found", for NanoHTTPD's status line.
 */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

/**
 * Status lines of the built-in web server's answers (see HttpServer).
 */
public enum HttpStatus implements NanoHTTPD.Response.IStatus {
    OK(200, "OK"),
    NOT_FOUND(404, "Not Found"),
    INTERNAL_ERROR(500, "Internal Server Error");

    private final int code;
    private final String description;

    HttpStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getRequestStatus() {
        return code;
    }

    @Override
    public String getDescription() {
        return code + " " + description;
    }
}
