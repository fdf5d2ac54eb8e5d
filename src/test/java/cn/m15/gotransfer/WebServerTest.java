/*
 * Robolectric tests that open the connect-to-PC and connect-to-iPhone screens and then act as a
 * browser against the web server the PC screen starts. setUp clears the Wi-Fi singletons and
 * reserves a free loopback port. It writes that host and port into AppConfig, so the server binds
 * exactly where open() builds its URLs. Tests that need a running server call startConnectedPc,
 * which fakes a Wi-Fi connection before the screen is created. startPc keeps the controller in pc
 * so closePcScreen can destroy the screen and wait until the port refuses connections. call()
 * parses a 200 JSON answer and fails on any other status; open() is used directly where headers,
 * status codes or raw bytes matter.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;

import cn.m15.gotransfer.ui.activity.ConnectAppleActivity;
import cn.m15.gotransfer.ui.activity.ConnectPcActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.AppConfig;
import unnamed.VerificationCode;
import unnamed.WifiApHelper;
import unnamed.WifiApManager;

/**
 * The PC/iPhone connection: the connect screens, then a browser's requests to the phone's web
 * server on the loopback address (the AppConfig host setting) and a free port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServerTest {
    /**
     * Read by open() and listening(); the server learns it only through AppConfig.setWebPort in
     * setUp.
     */
    private int port;
    private File root;
    /**
     * Set by startPc; null means there is no PC screen for closePcScreen to tear down.
     */
    private ActivityController<ConnectPcActivity> pc;

    @Before
    public void setUp() throws Exception {
        // The Wi-Fi singletons keep the context of the app they were made with; each test has
        // its own app.
        for (Class<?> singleton : new Class<?>[] {WifiApManager.class, WifiApHelper.class}) {
            // Clears the static field by reflection; if a class has no field of that name,
            // getDeclaredField throws and setUp fails.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Binding port 0 lets the OS pick an unused port; try-with-resources closes the socket so
        // the web server can bind the same number later.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        // Matches both the host that open() and listening() use and the address joinWifi reports,
        // so screen text and requests agree.
        AppConfig.getInstance().setHostAddress("127.0.0.1");
        AppConfig.getInstance().setWebPort(port);
        // mkdirs returns false when the folder already exists; the result is ignored because only
        // the folder's presence matters.
        root = new File(Environment.getExternalStorageDirectory(), "web");
        root.mkdirs();
    }

    @After
    public void closePcScreen() {
        // Waiting until the port refuses connections keeps a server from one test from answering
        // the next test's requests.
        if (pc != null) {
            pc.pause().stop().destroy();
            waitFor(() -> !listening());
        }
    }

    @Test
    public void iPhoneScreenShowsTheHotspotNameAndBringsItUpForTheBrowser() throws Exception {
        // setup() runs the activity through create, start and resume in one call.
        ConnectAppleActivity apple = Robolectric.buildActivity(ConnectAppleActivity.class).setup().get();
        assertTrue(Screens.texts(apple).contains(apple.getString(R.string.ios_url4, WifiApHelper.encodeSsid())));
        // Polls for up to about five seconds until the hotspot state reaches 2, the value these
        // tests treat as "up".
        waitFor(() -> WifiApManager.getInstance().getHotspotState() == 2);
        assertTrue(WifiApHelper.getInstance().isApEnabled());

        // No joinWifi here: the PC screen finds the hotspot instead, so it shows the encoded
        // hotspot name as the network and still serves requests.
        List<String> texts = Screens.texts(startPc());
        assertTrue(texts.toString(), texts.contains(WifiApHelper.encodeSsid()));
        assertTrue(texts.contains("http://127.0.0.1:" + port));
        JSONObject country = call("get_country");
        assertEquals(0, country.getInt("code"));
        assertEquals("en", country.getString("country"));
    }

    @Test
    public void pcScreenWaitsWithoutNetwork() {
        ConnectPcActivity screen = startPc();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waiting).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.content).getVisibility());
        assertFalse(listening());
    }

    @Test
    public void pcScreenServesThePageChecksTheCodeAndStopsWhenClosed() throws Exception {
        joinWifi();
        List<String> texts = Screens.texts(startPc());
        assertTrue(texts.toString(), texts.contains("HomeWifi"));
        assertTrue(texts.contains("http://127.0.0.1:" + port));
        assertTrue(texts.contains("Verification code: " + VerificationCode.expectedCode));

        HttpURLConnection page = open("");
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        assertTrue(new String(read(page.getInputStream()), "UTF-8").contains("'verify'"));

        // Picks a code that always differs from the expected one: "0001" if the expected code is
        // "0000", otherwise "0000".
        String wrong = VerificationCode.expectedCode.equals("0000") ? "0001" : "0000";
        JSONObject refused = call("verify", "code", wrong);
        assertEquals(1, refused.getInt("code"));
        assertEquals("Wrong code", refused.getString("msg"));
        assertEquals(0, call("verify", "code", VerificationCode.expectedCode).getInt("code"));

        // Tears the screen down inside the test and clears pc so closePcScreen does not destroy it
        // a second time.
        pc.pause().stop().destroy();
        pc = null;
        waitFor(() -> !listening());
    }

    @Test
    public void folderIsListedAndFoldersAreCreatedAndDeleted() throws Exception {
        write(new File(root, "a.txt"), "alpha");
        new File(root, "sub").mkdir();
        startConnectedPc();

        // Expecting exactly two entries relies on root holding only the file and folder this test
        // created.
        JSONObject listing = call("file", "path", root.getPath());
        assertEquals(0, listing.getInt("code"));
        JSONArray files = listing.getJSONArray("files");
        assertEquals(2, files.length());
        assertEquals("dir", entry(files, "sub").getString("type"));
        assertEquals("txt", entry(files, "a.txt").getString("suffix"));

        // Creating the same folder twice returns a message instead of code 0, so the second call
        // checks the duplicate case.
        assertEquals(0, call("create_dir", "path", root.getPath(), "dir_name", "new").getInt("code"));
        assertTrue(new File(root, "new").isDirectory());
        assertEquals("The folder already exists",
                call("create_dir", "path", root.getPath(), "dir_name", "new").getString("msg"));

        // Several paths are sent in one parameter, joined by '|'; count reports how many of them
        // were removed.
        JSONObject deleted = call("delete", "path", new File(root, "new") + "|" + new File(root, "sub"));
        assertEquals(2, deleted.getInt("count"));
        assertFalse(new File(root, "new").exists());
        assertFalse(new File(root, "sub").exists());
    }

    @Test
    public void filesAreCopiedAndMoved() throws Exception {
        File a = write(new File(root, "a.txt"), "alpha");
        File copies = new File(root, "copies");
        File moved = new File(root, "moved");
        copies.mkdir();
        moved.mkdir();
        startConnectedPc();

        // With force "0", a same-named file already in the target is not overwritten: the second
        // copy answers code 2 and lists the conflicting source paths.
        JSONObject copy = call("copy", "from", a.getPath(), "to", copies.getPath(), "force", "0");
        assertEquals(0, copy.getInt("code"));
        assertEquals(1, copy.getInt("file_count"));
        assertEquals("alpha", text(new File(copies, "a.txt")));
        JSONObject again = call("copy", "from", a.getPath(), "to", copies.getPath(), "force", "0");
        assertEquals(2, again.getInt("code"));
        assertEquals(a.getPath(), again.getJSONArray("paths").getString(0));

        assertEquals(0, call("move", "from", a.getPath(), "to", moved.getPath(), "force", "0").getInt("code"));
        assertFalse(a.exists());
        assertEquals("alpha", text(new File(moved, "a.txt")));

        // a folder whose subfolder cannot be moved (a file of that name is in the way) is kept,
        // and so are the files of the folder it was to replace
        File album = new File(root, "album");
        new File(album, "sub").mkdirs();
        write(new File(album, "sub/x.txt"), "x");
        File old = new File(moved, "album");
        old.mkdir();
        write(new File(old, "sub"), "in the way");
        write(new File(old, "own.txt"), "own");
        // force "1" allows replacing, but the file named sub in the target blocks the subfolder,
        // so one item fails and the move keeps both the source and the target's own files.
        JSONObject failed = call("move", "from", album.getPath(), "to", moved.getPath(), "force", "1");
        assertEquals(1, failed.getInt("code"));
        assertEquals("1 could not be copied", failed.getString("msg"));
        assertEquals("x", text(new File(album, "sub/x.txt")));
        assertEquals("own", text(new File(old, "own.txt")));
    }

    @Test
    public void uploadedFileIsStoredByteForByte() throws Exception {
        // The seeded Random makes the 200000 bytes the same on every run, so a failure can be
        // reproduced.
        byte[] data = new byte[200000];
        new Random(7).nextBytes(data);
        startConnectedPc();

        HttpURLConnection post = open("upload", "path", root.getPath());
        post.setDoOutput(true);
        // The multipart body is written by hand: one part named file with filename up.bin, the raw
        // bytes, then the closing delimiter. The CRLF before "--XyZ123--" belongs to the
        // delimiter, so the stored file must equal data exactly.
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ123");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--XyZ123\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.bin\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.write("\r\n--XyZ123--\r\n".getBytes("UTF-8"));
        }
        assertEquals(0, new JSONObject(new String(read(post.getInputStream()), "UTF-8")).getInt("code"));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "up.bin").toPath()));
    }

    @Test
    public void fileIsDownloadedAndTwoFilesAsAZip() throws Exception {
        File a = write(new File(root, "a.txt"), "alpha");
        File b = write(new File(root, "b.txt"), "beta");
        startConnectedPc();

        // A single file comes back as its own bytes, with an attachment header naming it and a
        // wildcard CORS header.
        HttpURLConnection download = open("download", "path", a.getPath());
        assertEquals("attachment;filename=a.txt", download.getHeaderField("Content-Disposition"));
        assertEquals("*", download.getHeaderField("Access-Control-Allow-Origin"));
        assertEquals("alpha", new String(read(download.getInputStream()), "UTF-8"));

        // Two '|'-joined paths make get_download answer with the path of a zip, which is then
        // fetched through the ordinary download action.
        JSONObject zip = call("get_download", "path", a.getPath() + "|" + b.getPath());
        assertEquals(0, zip.getInt("code"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(open("download", "path", zip.getString("path")).getInputStream())) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName() + "=" + new String(read(in), "UTF-8"));
            }
        }
        // The entry order follows the order of the paths in the request.
        assertEquals("[a.txt=alpha, b.txt=beta]", entries.toString());
    }

    @Test
    public void imageIsSentWholeAndAsAThumbnail() throws Exception {
        File photo = new File(root, "photo.jpg");
        // A 480×360 red JPEG; the thumbnail request below is expected to come back at half size in
        // each dimension, 240×180.
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        startConnectedPc();

        HttpURLConnection whole = open("image", "path", photo.getPath());
        assertEquals("image/jpeg", whole.getContentType());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(whole.getInputStream()));

        byte[] thumb = read(open("image", "path", photo.getPath(), "is_thumb", "1").getInputStream());
        Bitmap small = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(240, small.getWidth());
        assertEquals(180, small.getHeight());

        // only images in the phone's storage are served, not the app's own private files
        File appFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Files.copy(photo.toPath(), appFile.toPath());
        // The file is a real JPEG copied from the one served above, so the 404 depends only on
        // where it is stored.
        assertEquals(404, open("image", "path", appFile.getPath()).getResponseCode());
    }

    @Test
    public void appListCachesTheIconsOfInstalledApps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fake installed package whose label "Notes" is the name the app list entry is looked up
        // by.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon(notes.packageName, new BitmapDrawable(app.getResources(), icon));
        startConnectedPc();

        JSONObject list = call("app_list");
        assertEquals(0, list.getInt("code"));
        JSONObject entry = entry(list.getJSONArray("apps"), "Notes");
        // The entry's path must point to a non-empty file on disk, the icon the server cached for
        // the app.
        assertTrue(new File(entry.getString("path")).length() > 0);
    }

    @Test
    public void photoBucketsAreListed() throws Exception {
        MediaStoreFixture.install();
        // Registers the fixture's provider under the authority "media", so MediaStore queries made
        // by the server reach it.
        Robolectric.setupContentProvider(ParenthesizingMediaStore.class, "media");
        addImage("1", "Camera", 100);
        addImage("1", "Camera", 200);
        addImage("2", "Screenshots", 300);
        // Size 0: this bucket is expected to be left out, so the count of 2 covers Camera (two
        // images, listed once) and Screenshots.
        addImage("3", "Empty", 0);
        startConnectedPc();

        // sort_type 0 with bucket_id 0 asks for the list of buckets rather than the photos in one
        // bucket.
        JSONObject buckets = call("photos", "sort_type", "0", "bucket_id", "0");
        assertEquals(2, buckets.getInt("count"));
        assertEquals("[{\"bucket_id\":\"1\",\"name\":\"Camera\"},{\"bucket_id\":\"2\",\"name\":\"Screenshots\"}]",
                buckets.getJSONArray("photos").toString());
    }

    @Test
    public void requestsMissingParametersAreAnsweredWithParamsMissing() throws Exception {
        startConnectedPc();
        // Each request gets only from and to. Copy still lacks force, and the rest lack path, so
        // every action should answer "Missing parameters".
        for (String action : new String[] {"file", "create_dir", "delete", "copy", "download", "upload", "get_download"}) {
            HttpURLConnection request = open(action, "from", "/x", "to", "/y");
            JSONObject answer = new JSONObject(new String(read(request.getInputStream()), "UTF-8"));
            // Comparing with the boxed Integer 1 through get() also checks that code is a JSON
            // number, not the string "1".
            assertEquals(action, 1, answer.get("code"));
            assertEquals(action, "Missing parameters", answer.getString("msg"));
            assertEquals(action, "*", request.getHeaderField("Access-Control-Allow-Origin"));
        }
    }

    @Test
    public void unknownActionsEmptyAnswersAndFailuresGetAnErrorStatus() throws Exception {
        startConnectedPc();
        assertEquals(404, open("nope").getResponseCode());
        assertEquals(404, open("image", "path", new File(root, "none.jpg").getPath()).getResponseCode());
        // A failure inside a known action answers 500 with a JSON body, read from getErrorStream
        // because the input stream throws for error statuses.
        HttpURLConnection failed = open("get_download", "path", new File(root, "none.txt").getPath());
        assertEquals(500, failed.getResponseCode());
        assertEquals("The file does not exist",
                new JSONObject(new String(read(failed.getErrorStream()), "UTF-8")).getString("msg"));
    }

    /** The fixture's media provider, wrapping the selection in parentheses as the platform's did. */
    public static class ParenthesizingMediaStore extends MediaStoreFixture {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null selection passes through unchanged; any other selection is sent on as
            // "(selection)".
            return super.query(uri, projection, selection == null ? null : "(" + selection + ")", args, sort);
        }
    }

    /**
     * The _data path is built from the bucket name and size, e.g. "/photos/Camera100.jpg", so
     * every row in a test is distinct.
     */
    private static void addImage(String bucketId, String bucketName, int size) {
        ContentValues values = new ContentValues();
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("_data", "/photos/" + bucketName + size + ".jpg");
        values.put("_size", size);
        MediaStoreFixture.add("images", values);
    }

    /**
     * Idling the main looper runs the work the screen posted during setup, so its texts and server
     * state are in place when this returns.
     */
    private ConnectPcActivity startPc() {
        pc = Robolectric.buildActivity(ConnectPcActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return pc.get();
    }

    /**
     * joinWifi must come first: the screen checks the network when it is created, and without one
     * it stays in the waiting state.
     */
    private ConnectPcActivity startConnectedPc() throws Exception {
        joinWifi();
        return startPc();
    }

    /** Wi-Fi connected to "HomeWifi" with this machine's loopback address. */
    private static void joinWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The arguments are the detailed state, network type, subtype, availability and state: an
        // available, connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("HomeWifi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * A successful connect proves something accepts on the port; the socket is closed at once by
     * try-with-resources.
     */
    private boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (ConnectException e) {
            return false;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 50 ms, up to 100 times (about
     * five seconds); the final assertTrue fails the test if it is still false.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * params are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. Values
     * are URL-encoded but names are not, and a trailing '&' or '?' is left in. For example,
     * ("file", "path", "/a b") gives ".../file?path=%2Fa+b&".
     */
    private HttpURLConnection open(String action, String... params) throws IOException {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + port + "/" + action + "?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        return (HttpURLConnection) new URL(url.toString()).openConnection();
    }

    private JSONObject call(String action, String... params) throws Exception {
        HttpURLConnection connection = open(action, params);
        // Reading the status first lets a non-200 answer be reported with its error body instead
        // of an IOException from getInputStream.
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(connection.getResponseCode() + " " + new String(read(connection.getErrorStream()), "UTF-8"));
        }
        return new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
    }

    /**
     * Returns the first element whose name matches; a missing name fails with the whole array in
     * the message.
     */
    private static JSONObject entry(JSONArray array, String name) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (name.equals(array.getJSONObject(i).getString("name"))) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError(name + " not in " + array);
    }

    private static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Reads until end of stream in 8 KB chunks; the stream is not closed here, and the callers do
     * not close it either.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
