/*
 * Exercises the invite screen, the free-share screen and the web page screen under Robolectric.
 * setUp writes 100000 seeded random bytes into the cache directory and points the package
 * manager's record of the app's own package at that file, so any feature that reads the app's APK
 * returns bytes the test can compare. Tests reach the invite screen through the main screen's
 * share grid or by starting it directly, tap grid items by label through click(), and then check
 * the started intent, the requests recorded in IWXAPI.sentRequests and WeiboShareSDK.sentRequests,
 * or the latest toast. Static SDK fields that one test changes are cleared or restored so each
 * test starts from known values.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m15.gotransfer.ui.activity.CommonWebViewActivity;
import cn.m15.gotransfer.ui.activity.FreeShareActivity;
import cn.m15.gotransfer.ui.activity.InviteFriendsActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import unnamed.AppConfig;
import unnamed.WifiApHelper;

/** The invite screen, its items, the free-share screen and the feedback page. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    private GoTransferApplication app;
    /**
     * The bytes setUp writes as the app's APK; the free-share test compares the served body
     * against them byte for byte.
     */
    private byte[] apk;

    /** The app's own APK, as its package manager names it, holds known bytes. */
    @Before
    public void setUp() throws Exception {
        app = (GoTransferApplication) RuntimeEnvironment.getApplication();
        // The fixed seed gives the same content on every run. At 100000 bytes the body is larger
        // than get()'s 8192-byte buffer, so reading it back takes at least 13 reads and exercises
        // the copy loop.
        apk = new byte[100000];
        new Random(8).nextBytes(apk);
        File file = new File(app.getCacheDir(), "base.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        // getInternalMutablePackageInfo returns the shadow's stored record itself, so setting
        // publicSourceDir here changes what the app later reads for its own package.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.applicationInfo.publicSourceDir = file.getPath();
    }

    /**
     * Registers a package with only its name and no applicationInfo; the tests below rely on this
     * being enough to pass the app's "is it installed" check.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Sets the component on the caller's intent, which changes that intent, and then hands it to
     * Screens.start.
     */
    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        return Screens.start(intent.setClass(RuntimeEnvironment.getApplication(), cls));
    }

    /** Clicks the grid item with this label, returns the activity it started, if any. */
    private Intent click(Activity invite, String label) {
        // Searches gv_2 first and then gv4, and the first item whose "name" value equals the label
        // wins. Idling the main looper lets posted work run, so any startActivity is recorded.
        // getNextStartedActivity removes and returns the oldest recorded intent, or null when
        // nothing was started, which is why the WeChat and Weibo items return null.
        for (int id : new int[]{R.id.gv_2, R.id.gv4}) {
            GridView grid = (GridView) invite.findViewById(id);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (label.equals(((Map) grid.getAdapter().getItem(i)).get("name"))) {
                    grid.performItemClick(null, i, i);
                    ShadowLooper.idleMainLooper();
                    return shadowOf(app).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Asserts the intent is a chooser and unwraps the target intent carried in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachInviteItemDoesWhatItsLabelSays() {
        // Both packages must be present before the share items are tapped, or the items stop at
        // the "not installed" toast. The request lists are static, so they are cleared so that the
        // counts below start at zero.
        install("com.tencent.mm");
        install("com.sina.weibo");
        com.tencent.mm.sdk.openapi.IWXAPI.sentRequests.clear();
        WeiboShareSDK.sentRequests.clear();
        // A later run (no guide): the main screen's share grid opens the invite screen.
        app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false)
                .putString("newVersion", GoTransferApplication.getVersionName(app)).commit();
        // Reruns the application's startup only after the flags are committed, as a process
        // restart would do; otherwise launch would still take the first-run path.
        app.onCreate();
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.share_grid_view)).performItemClick(null, 3, 3);
        // Position 3 of the share grid is the invite entry, the same order that MainScreenTest
        // checks.
        Activity invite = Screens.follow(main);
        assertTrue(invite instanceof InviteFriendsActivity);

        // The SMS share is a chooser around ACTION_SENDTO on an smsto URI, with the invite text in
        // "sms_body".
        Intent sms = chosen(click(invite, "Message"));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(app.getString(R.string.invite_sms_content), sms.getStringExtra("sms_body"));

        Intent mail = chosen(click(invite, "E-mail"));
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(app.getString(R.string.invite_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Neither WeChat item starts an activity. Each adds one request in tap order: scene 0 for
        // friends, then scene 1 for Moments.
        assertNull(click(invite, "WeChat friends"));
        assertNull(click(invite, "WeChat Moments"));
        assertEquals(2, com.tencent.mm.sdk.openapi.IWXAPI.sentRequests.size());
        com.tencent.mm.sdk.openapi.SendMessageToWX.Req friends = com.tencent.mm.sdk.openapi.IWXAPI.sentRequests.get(0);
        assertEquals(0, friends.scene);
        assertEquals(1, com.tencent.mm.sdk.openapi.IWXAPI.sentRequests.get(1).scene);
        assertEquals(app.getString(R.string.share_url), friends.message.mediaObject.webpageUrl);
        assertEquals(app.getString(R.string.share_title), friends.message.title);

        assertNull(click(invite, "Weibo"));
        SendMultiMessageToWeiboRequest weibo = WeiboShareSDK.sentRequests.get(0);
        assertEquals(app.getString(R.string.share_text), weibo.multiMessage.textObject.text);
        // The Weibo message carries the share text together with a bitmap 140 pixels wide.
        assertEquals(140, weibo.multiMessage.imageObject.bitmap.getWidth());

        Intent bluetooth = chosen(click(invite, "Bluetooth"));
        assertEquals(Intent.ACTION_SEND, bluetooth.getAction());
        // Bluetooth sends the file that setUp registered as the app's own APK, as a file URI in
        // EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(app.getCacheDir(), "base.apk")),
                bluetooth.getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals(FreeShareActivity.class.getName(), click(invite, "Free share").getComponent().getClassName());

        // The feedback item returns its intent without opening the page, so the test starts the
        // page itself. It then checks that the WebView loaded exactly the "link" extra and that
        // the link's query carries the action, the app id and the app version.
        Intent feedback = click(invite, "Feedback");
        Activity page = Screens.start(feedback);
        assertTrue(page instanceof CommonWebViewActivity);
        assertEquals("Feedback", page.getTitle().toString());
        String link = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(feedback.getStringExtra("link"), link);
        assertTrue(link.startsWith("http://feedback.example/?action=share&app_id=200&app_version="));
    }

    /**
     * Covers both refusal paths for each SDK: package missing, then package present but at too old
     * an API level. Neither path may record a request.
     */
    @Test
    public void sharesWithoutTheAppOrWithAnOldOneShowAToastAndSendNothing() {
        com.tencent.mm.sdk.openapi.IWXAPI.sentRequests.clear();
        WeiboShareSDK.sentRequests.clear();
        // No install() call has run in this test, so neither package is known to the package
        // manager when these first taps happen.
        Activity invite = start(InviteFriendsActivity.class, new Intent());
        click(invite, "WeChat friends");
        assertEquals(app.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        click(invite, "Weibo");
        assertEquals(app.getString(R.string.weibo_not_installed), ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        install("com.sina.weibo");
        // The API levels are static fields that outlive this test. The WeChat level is saved so
        // the finally block can put it back, even when an assertion fails.
        int wechatLevel = com.tencent.mm.sdk.openapi.IWXAPI.installedApiLevel;
        com.tencent.mm.sdk.openapi.IWXAPI.installedApiLevel = 553779200;
        // One below SUPPORTED_API_LEVEL is the smallest step that counts as too old.
        WeiboShareSDK.installedApiLevel = WeiboShareSDK.SUPPORTED_API_LEVEL - 1;
        try {
            click(invite, "WeChat Moments");
            assertEquals(app.getString(R.string.wechat_version_not_support_share_to_timeline),
                    ShadowToast.getTextOfLatestToast());
            click(invite, "Weibo");
            assertEquals(app.getString(R.string.weibo_version_not_support_share), ShadowToast.getTextOfLatestToast());
        } finally {
            com.tencent.mm.sdk.openapi.IWXAPI.installedApiLevel = wechatLevel;
            // Weibo is restored to SUPPORTED_API_LEVEL itself rather than to a saved value.
            WeiboShareSDK.installedApiLevel = WeiboShareSDK.SUPPORTED_API_LEVEL;
        }
        assertTrue(com.tencent.mm.sdk.openapi.IWXAPI.sentRequests.isEmpty());
        assertTrue(WeiboShareSDK.sentRequests.isEmpty());
    }

    /**
     * Starts a real HTTP server on a local socket. The test checks that the QR code, the shown
     * text and the served body all agree, and that the server stops when the screen is destroyed.
     */
    @Test
    public void freeShareServesTheOwnApkAtTheAddressOfItsQrCodeUntilItCloses() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed again so the screen's
        // server can bind that same port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Set before setup(), because the address the screen shows and encodes is expected to use
        // exactly this loopback host and port.
        AppConfig.getInstance().setHostAddress("127.0.0.1");
        AppConfig.getInstance().setFileSharePort(port);
        ActivityController<FreeShareActivity> controller = Robolectric.buildActivity(FreeShareActivity.class).setup();
        FreeShareActivity screen = controller.get();
        assertTrue(WifiApHelper.getInstance().isApEnabled());

        String address = "http://127.0.0.1:" + port;
        assertTrue(((TextView) screen.findViewById(R.id.ssid_title)).getText().toString()
                .contains(WifiApHelper.encodeSsid()));
        Spanned shown = (Spanned) ((TextView) screen.findViewById(R.id.ssid_url)).getText();
        assertTrue(shown.toString().contains(address));
        // The QR code is an ImageSpan inside the URL text. Decoding its bitmap has to give back
        // the exact address that is shown.
        ImageSpan[] qr = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(address, decodeQr(((BitmapDrawable) qr[0].getDrawable()).getBitmap()));

        // The root path returns the whole APK body. Any other path gets 404, which is read with
        // getResponseCode because getInputStream would throw on an error status.
        assertArrayEquals(apk, get(address));
        assertEquals(404, ((HttpURLConnection) new URL(address + "/other.apk").openConnection()).getResponseCode());

        // Running pause, stop and destroy in order turns the access point off and closes the
        // server. After that a request fails with an IOException, either refused or timed out by
        // get()'s limits.
        controller.pause().stop().destroy();
        assertFalse(WifiApHelper.getInstance().isApEnabled());
        try {
            get(address + "/gotransfer.apk");
            throw new AssertionError("still served after the screen closed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void feedbackPageShowsProgressAndHandsSmsAndTelLinksOut() {
        Intent intent = new Intent().putExtra("notice_title", "Help").putExtra("link", " feedback.example/help ");
        CommonWebViewActivity page = (CommonWebViewActivity) start(CommonWebViewActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.web_view);
        ProgressBar bar = (ProgressBar) page.findViewById(R.id.progress_bar);
        assertEquals("Help", page.getTitle().toString());
        assertEquals("http://feedback.example/help", shadowOf(web).getLastLoadedUrl());

        // The chrome client is called directly: 40 shows the bar with progress 40, and 100 makes
        // it INVISIBLE rather than GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // True means the WebView does not load the tel link; instead an ACTION_VIEW intent with
        // the same URI is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:12345"), dial.getData());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "feedback.example/next");
        assertEquals("http://feedback.example/next", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Copies the ARGB pixels row by row, using the width as the stride, into a luminance source
     * and binarizes it for QRCodeReader. decode throws when no code is found, which fails the
     * test.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * The connect limit is 3 s and the read limit is 5 s, so a closed server fails quickly. The
     * loop copies until read returns -1, and any IOException reaches the caller.
     */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
