/*
 * Small download server over the files AppConfig publishes, a map from download name to file path
 * that is read on every request. A request for /name streams that file as an attachment; the bare
 * root redirects to the only file or lists links to all of them. Only names whose path resolves to
 * an existing regular file are served; anything else is answered 404.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The file-share server behind AppConfig.addFile/release: serves each published file at /name. The
 * root sends the browser to the published file (a list of links when there are several). Listens
 * on every interface, or only on the host address when that is a loopback address.
 */
public class FileShareServer extends NanoHTTPD {

    private final AppConfig config;

    public FileShareServer(AppConfig config, String hostAddress, int port) {
        // A null bind address makes NanoHTTPD listen on every interface; only a loopback host is
        // bound explicitly.
        super(isLoopback(hostAddress) ? hostAddress : null, port);
        this.config = config;
    }

    private static boolean isLoopback(String host) {
        try {
            // Resolving may need a name lookup; a host that cannot be resolved counts as not
            // loopback.
            return host != null && InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Strips any number of leading slashes, so "//a.apk" and "/a.apk" both name a.apk.
        String name = session.getUri().replaceFirst("^/+", "");
        Map files = config.getSharedFiles();
        if (name.length() == 0) {
            // With an empty map the loop below adds nothing and an empty page is returned.
            if (files.size() == 1) {
                Response redirect = new Response(Response.Status.REDIRECT, MIME_HTML, "");
                redirect.addHeader("Location", "/" + files.keySet().iterator().next());
                return redirect;
            }
            StringBuilder page = new StringBuilder("<html><body>");
            for (Iterator it = files.keySet().iterator(); it.hasNext();) {
                String fileName = (String) it.next();
                page.append("<a href=\"/").append(fileName).append("\">").append(fileName).append("</a><br>");
            }
            return new Response(Response.Status.OK, MIME_HTML, page.append("</body></html>").toString());
        }
        // Files are looked up by exact key in the published map, not by a path under some folder.
        String path = (String) files.get(name);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            String mime = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            Response response = new Response(Response.Status.OK, mime, new FileInputStream(file));
            // Content-Length comes from the file size; the open stream is handed to NanoHTTPD to
            // send.
            response.addHeader("Content-Length", String.valueOf(file.length()));
            response.addHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
            return response;
        } catch (IOException e) {
            return new Response(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
