/*
 * Checks three things in Robolectric: the keep-alive configuration and its manifest processes,
 * with the receivers that start GoTransferService; the day log that UbRecorder writes under
 * files/ublog, including the header, the screen events, rotation into done/ and the removal of
 * expired files; and the events TransferEventCallback and HttpServer send to MobclickAgent.events.
 * The log tests click controls on ConnectFriendsActivity and drive its lifecycle, then use
 * waitForLine, which idles the main looper and polls, until the expected line is the last line of
 * today's file. setUp empties the recorded events and puts the UbRecorder singleton back into its
 * paused state, because the singleton outlives each test.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.m15.gotransfer.daemon.DaemonHelperReceiver;
import cn.m15.gotransfer.daemon.DaemonHelperService;
import cn.m15.gotransfer.daemon.DaemonReceiver;
import cn.m15.gotransfer.ui.activity.ConnectFriendsActivity;

import com.jiubang.commerce.daemon.BootCompleteReceiver;
import com.jiubang.commerce.daemon.a;
import com.jiubang.commerce.daemon.b;
import com.jiubang.commerce.daemon.j;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

import unnamed.HttpServer;
import unnamed.TransferEventCallback;
import unnamed.UbRecorder;

/** The keep-alive pair, the daily usage log (UbRecorder) and the Umeng transfer events. */
@RunWith(RobolectricTestRunner.class)
public class UsageRecordsTest {

    /**
     * Set in setUp from the Robolectric application.
     */
    private Context app;
    /**
     * Log files in progress sit directly in this folder, and completed or rotated ones move to its
     * done/ subfolder.
     */
    private File logDir;
    /**
     * Today's date, formatted exactly like the date prefix of the log file names.
     */
    private String today;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        logDir = new File(app.getFilesDir(), "ublog");
        // The US locale keeps the digits ASCII, so the prefix can be compared with the file names.
        today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        MobclickAgent.events.clear();
        // UbRecorder is a process singleton: as on a process start, the first resume comes from
        // the background.
        Field paused = UbRecorder.class.getDeclaredField("paused");
        paused.setAccessible(true);
        // Set on the same instance that getInstance() returns to the screens.
        paused.setBoolean(UbRecorder.getInstance(), true);
    }

    @Test
    public void keepAlivePairIsHandedToTheDaemonAndDeclaredWithItsProcesses() throws Exception {
        // Every name asserted below must agree with the process names that the package manager
        // reports for the declared components.
        b config = a.a().getConfig();
        assertEquals("cn.m15.gotransfer", config.main.processName);
        assertEquals(GoTransferService.class.getName(), config.main.serviceClassName);
        assertEquals(DaemonReceiver.class.getName(), config.main.receiverClassName);
        assertEquals("cn.m15.gotransfer:daemon", config.helper.processName);
        assertEquals(DaemonHelperService.class.getName(), config.helper.serviceClassName);
        assertEquals(DaemonHelperReceiver.class.getName(), config.helper.receiverClassName);
        assertTrue(a.a().isStarted());
        assertEquals(BootCompleteReceiver.class.getName(), j.bootReceiverClassName);

        PackageManager pm = app.getPackageManager();
        // The main service and the main receiver share the main process, while the helper pair
        // runs in the ":daemon" process.
        assertEquals(config.main.processName,
                pm.getServiceInfo(new ComponentName(app, GoTransferService.class), 0).processName);
        assertEquals(config.main.processName,
                pm.getReceiverInfo(new ComponentName(app, DaemonReceiver.class), 0).processName);
        assertEquals(config.helper.processName,
                pm.getServiceInfo(new ComponentName(app, DaemonHelperService.class), 0).processName);
        assertEquals(config.helper.processName,
                pm.getReceiverInfo(new ComponentName(app, DaemonHelperReceiver.class), 0).processName);

        // Android creates them: the helper service binds nothing; the boot and main receivers
        // start the main service.
        assertNull(Robolectric.buildService(DaemonHelperService.class).create().get().onBind(new Intent()));
        // Idling the main looper delivers the boot broadcast before the shadow application is
        // asked which service was started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(GoTransferService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Both keep-alive receivers are addressed explicitly, and after idling, the next started
        // service must be GoTransferService.
        app.sendBroadcast(new Intent(app, DaemonReceiver.class));
        app.sendBroadcast(new Intent(app, DaemonHelperReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(GoTransferService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dayLogHoldsAHeaderAndTheScreensEventsAndExpiredFilesAreRemoved() throws Exception {
        // A file of 10 bytes in done/, whose name carries a date far enough in the past to count
        // as expired.
        File expired = write(new File(logDir, "done/20200101_200_0_0_1.log"), 10);
        // Three days before now (259,200,000 ms), and the test expects a file of that age to be
        // kept.
        String recent = new SimpleDateFormat("yyyyMMdd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        File kept = write(new File(logDir, recent + "_200_0_0_1.log"), 10);

        // setup() takes the screen through create, start and resume; the click logs
        // ClickFriendInstall, and the pause logs the screen's RunTime line.
        ActivityController<ConnectFriendsActivity> screen = Robolectric.buildActivity(ConnectFriendsActivity.class).setup();
        screen.get().findViewById(R.id.ask_friend_to_install_android_app).performClick();
        screen.pause();
        // Braces and quotes are escaped because the suffix is a regular expression fragment.
        File day = waitForLine(" ConnectFriendsActivity \\{\"RunTime\":\"\\d+\"\\}");

        List<String> lines = Files.readAllLines(day.toPath(), StandardCharsets.UTF_8);
        // Today's first file of the day has index 1, with the app id 200 in its name.
        assertTrue(day.getName(), day.getName().startsWith(today + "_200_") && day.getName().endsWith("_1.log"));
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d Header \\{.*"));
        assertTrue(lines.get(0), lines.get(0).contains("\"app_id\":\"200\"")
                && lines.get(0).contains("\"app_version\":\"1.0.2\"") && lines.get(0).contains("\"useragent\":\"1000\""));
        assertTrue(lines.toString(), lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d ClickFriendInstall"));
        // Exactly three lines: the header, the click and the pause timer.
        assertEquals(3, lines.size());
        // The old file is gone while the three-day-old one survives, so removal follows age.
        assertFalse(expired.exists());
        assertTrue(kept.exists());
        assertTrue(MobclickAgent.pages.contains("resume " + ConnectFriendsActivity.class.getName()));
    }

    @Test
    public void fullFileRotatesAndGoingToTheBackgroundCompletesTheFile() throws Exception {
        ActivityController<ConnectFriendsActivity> screen = Robolectric.buildActivity(ConnectFriendsActivity.class).setup();
        Activity activity = screen.get();
        activity.findViewById(R.id.ask_friend_to_install_android_app).performClick();
        File first = waitForLine(" ClickFriendInstall");
        // Appending 102,400 zero bytes to the current file makes the next event find it full.
        write(first, 100 * 1024);

        activity.findViewById(R.id.receivePhone).performClick();
        File second = waitForLine(" ClickReceive");
        // The next line starts file _2, and the full file moves to done/ under its unchanged name.
        assertTrue(second.getName(), second.getName().endsWith("_2.log"));
        assertTrue(new File(logDir, "done/" + first.getName()).exists());
        assertFalse(first.exists());
        // Every new file opens with its own header line.
        assertTrue(Files.readAllLines(second.toPath()).get(0).contains(" Header {"));

        // The app leaves the foreground: the Application timer is written and the file completed.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        // The process is marked as cached, so the pause below is seen as the app leaving the
        // foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        screen.pause();
        File done = new File(logDir, "done/" + second.getName());
        // Polls for up to about two seconds (100 rounds of 20 ms) until the completed file reaches
        // done/.
        for (int i = 0; i < 100 && !done.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<String> lines = Files.readAllLines(done.toPath());
        assertTrue(lines.toString(), lines.get(lines.size() - 1).matches("\\d\\d:\\d\\d:\\d\\d Application \\{\"RunTime\":\"\\d+\"\\}"));
        assertFalse(second.exists());
    }

    @Test
    public void theFirstLineOfANewDayStartsTheDaysNextFile() throws Exception {
        Activity activity = Robolectric.buildActivity(ConnectFriendsActivity.class).setup().get();
        activity.findViewById(R.id.ask_friend_to_install_android_app).performClick();
        File first = waitForLine(" ClickFriendInstall");
        // A day later, the date the log keeps is a day old.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (prefs.contains("date")) {
            // The stored day is moved back by 24 hours, so the next event sees a new day; if no
            // date is stored, nothing is changed.
            prefs.edit().putLong("date", prefs.getLong("date", 0) - 24 * 3600 * 1000L).commit();
        }
        activity.findViewById(R.id.receivePhone).performClick();
        File second = waitForLine(" ClickReceive");
        // The first line after the day change opens file _2 and moves the earlier file to done/.
        assertTrue(second.getName(), second.getName().endsWith("_2.log"));
        assertTrue(new File(logDir, "done/" + first.getName()).exists());
    }

    @Test
    public void transferAndWebServerEventsReachUmengOncePerRequest() throws Exception {
        TransferEventCallback callback = TransferEventCallback.getInstance();
        // As the engine's FileSender calls it: the request on connect, then one outcome (success
        // with its time; a failure, told twice; a reject or cancel).
        HashMap<String, String> time = new HashMap<>();
        // The time map is passed as it is and appears in the event as {time=1200}.
        time.put("time", "1200");
        callback.onTransferRequested(901L, "127.0.0.2", "transfer");
        callback.onTransferSucceeded(901L);
        callback.onTransferTime(time);
        // A failure after a success is not counted.
        callback.onTransferFailed(901L, "late failure");
        callback.onTransferRequested(902L, "127.0.0.2", "transfer");
        callback.onTransferFailed(902L, "Connection refused");
        // The second failure of 902 and the second cancel of 903 are not counted either, since
        // only the first outcome per request counts.
        callback.onTransferFailed(902L, "Connection refused");
        callback.onTransferRequested(903L, "127.0.0.2", "sync");
        callback.onTransferCancelled(903L, "reject");
        callback.onTransferCancelled(903L, "cancel");
        // An outcome without its request is not counted.
        callback.onTransferFailed(904L, "Connection refused");

        List<String> events = new ArrayList<>(MobclickAgent.events);
        // Three events for 901 (request, success, time), two for 902 and two for 903 make 7; the
        // 904 failure adds none.
        assertEquals(events.toString(), 7, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("RequestTransfer: {")
                && events.get(0).contains("packetNo=901") && events.get(0).contains("person=127.0.0.2"));
        assertTrue(events.get(1), events.get(1).startsWith("SuccessTransfer: {") && events.get(1).contains("packetNo=901"));
        assertEquals("transfer_file_time_envent_id: {time=1200}", events.get(2));
        // Index 3 is the 902 request, and index 5 is the 903 request.
        assertTrue(events.get(4), events.get(4).startsWith("FailedTransfer: {")
                && events.get(4).contains("packetNo=902") && events.get(4).contains("reason=Connection refused"));
        assertTrue(events.get(6), events.get(6).startsWith("CancelTransfer: {")
                && events.get(6).contains("source=sync") && events.get(6).contains("reason=reject"));

        // The web server: a browser's first request and a download, with its time and size.
        MobclickAgent.events.clear();
        // A 2048-byte file for the download request.
        File file = write(new File(app.getFilesDir(), "song.mp3"), 2048);
        HttpServer server = new HttpServer(app);
        // Calls serve() directly, without starting the server; the first request counts as a
        // browser entering, and the download as a download.
        server.serve("/get_country", NanoHTTPD.Method.GET, new HashMap<String, String>(),
                new HashMap<String, String>(), new HashMap<String, String>());
        HashMap<String, String> params = new HashMap<>();
        params.put("path", file.getPath());
        server.serve("/download", NanoHTTPD.Method.GET, new HashMap<String, String>(), params,
                new HashMap<String, String>());
        assertEquals(MobclickAgent.events.toString(), 2, MobclickAgent.events.size());
        assertEquals("WebEnter", MobclickAgent.events.get(0));
        // contains("size=2") holds both for "size=2048" and for a size given as 2 KiB.
        assertTrue(MobclickAgent.events.get(1), MobclickAgent.events.get(1).matches("WebDownload: \\{.*")
                && MobclickAgent.events.get(1).contains("spend_time=") && MobclickAgent.events.get(1).contains("size=2"));
    }

    /** Runs the looper until the last line of the day's current log file (in ublog) ends so. */
    private File waitForLine(String suffix) throws Exception {
        // Each round idles the main looper so pending writes run, then scans; after 100 rounds of
        // 20 ms it gives up.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            File[] files = logDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only files directly in ublog whose names start with today are scanned; done/
                    // is a directory and is skipped.
                    if (file.isFile() && file.getName().startsWith(today)) {
                        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                        // Only the last line has to match: a time stamp followed by the suffix,
                        // which is a regular expression fragment.
                        if (!lines.isEmpty() && lines.get(lines.size() - 1).matches("\\d\\d:\\d\\d:\\d\\d" + suffix)) {
                            return file;
                        }
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no line ending in " + suffix);
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // Opens in append mode and writes zero bytes, so the same method creates small files and
        // also grows an existing log until it is full.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
