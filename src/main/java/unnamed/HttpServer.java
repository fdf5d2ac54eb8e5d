/*
 * Routes requests from a browser to named actions: the page itself comes from a raw resource, and
 * every other path becomes an action name looked up in ActionFactory, whose handler gets the app
 * context and the request maps. Extra parameters are filled in before dispatch, so handlers can
 * count on "action" and "request_start_time", and on "upload_result" for uploads. Every failure is
 * answered as a JSON body with code 1 and a msg, built through BaseAction.createResponse. start
 * creates a fresh verification code each time it really starts.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.FileUtils;
import fi.iki.elonen.NanoHTTPD;

/**
 * The web server a PC or iPhone browser connects to (ConnectPcActivity). "/" serves the page
 * (res/raw/web_index.html); "/<action>" runs the action of that name (ActionFactory) with the
 * query or form values, plus "action" and "request_start_time"; an "upload" request's file is
 * stored in the folder "path" first and its path given to the action as "upload_result". Port
 * and address are the AppConfig settings; it listens on every interface, or only on the host
 * address when that is a loopback address.
 */
public class HttpServer extends NanoHTTPD {
    private final Context context;

    public HttpServer(Context context) {
        // Port and bind address are read from AppConfig once, at construction; later setting
        // changes need a new server.
        super(bindAddress(AppConfig.getInstance().getHostAddress()), AppConfig.getInstance().getWebPort());
        this.context = context.getApplicationContext();
    }

    private static String bindAddress(String host) {
        try {
            return host != null && InetAddress.getByName(host).isLoopbackAddress() ? host : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The address a browser opens, by the settings. */
    public static String getAddress() {
        return "http://" + AppConfig.getInstance().getHostAddress() + ":" + AppConfig.getInstance().getWebPort();
    }

    /** Starts listening with a new verification code; does nothing while already running. */
    @Override
    public synchronized void start() throws IOException {
        if (!isAlive()) {
            // The code is replaced only on a real start, so repeated start calls keep the code a
            // browser already has.
            VerificationCode.expectedCode = VerificationCode.newCode();
            super.start();
        }
    }

    public void disconnect() {
        stop();
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
            Map<String, String> files) {
        String action = uri.replaceFirst("^/+", "");
        // Both "/" and "/index.html" serve the page; the raw resource stream is handed to the
        // response, which sends it.
        if (action.length() == 0 || action.equals("index.html")) {
            InputStream page = context.getResources().openRawResource(R.raw.web_index);
            return new HttpResponse(HttpStatus.OK, MIME_HTML, page);
        }
        // These keys overwrite any client values of the same name.
        parms.put("action", action);
        parms.put("request_start_time", String.valueOf(System.currentTimeMillis()));
        if (action.equals("upload")) {
            // The upload is stored before the handler is looked up, so even an unknown action
            // still copies the file.
            parms.put("upload_result", storeUpload(parms, files));
        }
        BaseAction handler = ActionFactory.create(action);
        if (handler == null) {
            return error(HttpStatus.NOT_FOUND, "unknown action: " + action);
        }
        try {
            HttpResponse response = handler.handle(context, parms, files);
            // A handler returning null is also answered with 404.
            return response != null ? response : error(HttpStatus.NOT_FOUND, "no answer: " + action);
        } catch (RuntimeException | IOException | JSONException e) {
            return error(HttpStatus.INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Copies the uploaded file (NanoHTTPD's temporary file, deleted after the answer) into the
     * folder "path" under its own name, or when that folder cannot take it under the root "r";
     * returns the stored path, or "" when nothing was stored.
     */
    private String storeUpload(Map<String, String> parms, Map<String, String> files) {
        // Only the first entry of files is stored; the file name is read from parms under that
        // entry's key.
        String dir = parms.get("path");
        Iterator<Map.Entry<String, String>> it = files.entrySet().iterator();
        if (dir == null || !it.hasNext()) {
            return "";
        }
        Map.Entry<String, String> upload = it.next();
        // getName keeps only the last path segment, so "a/b.jpg" is stored as b.jpg; a missing
        // name becomes "null".
        String name = new File(String.valueOf(parms.get(upload.getKey()))).getName();
        File target = new File(dir, name);
        // A result other than 0 counts as failure, and the alternate path derived with "r" is
        // tried once.
        if (FileCopier.copyFile(new File(upload.getValue()), target, 1) != 0) {
            target = new File(FileUtils.getAlternatePath(target.getAbsolutePath(), parms.get("r")));
            if (FileCopier.copyFile(new File(upload.getValue()), target, 1) != 0) {
                return "";
            }
        }
        return target.getAbsolutePath();
    }

    private HttpResponse error(HttpStatus status, String msg) {
        String body;
        try {
            // The fallback body is written by hand so an answer still goes out if building the
            // JSON fails.
            body = new JSONObject().put("code", 1).put("msg", msg).toString();
        } catch (JSONException e) {
            body = "{\"code\":1}";
        }
        // Error bodies are sent as text/plain even though they hold JSON.
        return new BaseAction().createResponse(status, "text/plain", body);
    }
}
