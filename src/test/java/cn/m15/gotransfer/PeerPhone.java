/*
 * Plays the second device in a two-JVM test. play sets up the shadowed Wi-Fi address, the host
 * address, the port and the user name, and seeds this phone's sync providers. It then loops,
 * polling the engine for the host and the transfer manager for pending tasks. Each task goes to
 * answer, or to receiveSync for a sync. These drive the transfer service and the screens, and poll
 * the transfer provider's rows through waitFor while idling the main looper. The results directory
 * carries both the host's receive-sync request and this phone's answers. The waiting field hands
 * the connecting screen from waitForSync to the next receiveSync, so a sync offer needs a
 * receive-sync request before it.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;

import cn.m15.gotransfer.ui.activity.ConnectPhonesTest;
import cn.m15.gotransfer.ui.activity.ConversationActivity;
import cn.m15.gotransfer.ui.activity.SyncConnectFriendActivity;
import cn.m15.gotransfer.ui.activity.SyncConversationActivity;
import cn.m15.gotransfer.ui.activity.SyncReceivedAppsActivity;
import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgListener;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;
import cn.m15.gotransfer.ui.widget.animation.ApIcon;
import cn.m15.gotransfer.ui.widget.animation.WifiApView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.StorageUtil;

/**
 * The second phone of TransferTest, run by it in a JVM of its own (not by surefire: the name does
 * not end in Test). It joins the host at 127.0.0.1 from 127.0.0.2 on the port peer.port (again
 * whenever the host comes back) and answers each offer by its first file's name, on the
 * transfers screen: "reject..." is rejected, "cancel..." accepted, taken slowly and cancelled
 * there while it moves, "hold..." accepted and taken slowly until the host cancels it, any other
 * accepted, and its files must arrive whole (the bytes of Random(size)), a folder as
 * TransferTest.FOLDER under its name. A sync offer is received as the user does (see
 * receiveSync) into this phone's providers (SyncDataTest.Phone). The outcome of each offer goes
 * to peer.results/<packet>, whole ("ok" or the failure). It ends once the host has been gone
 * for 20 s.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerPhone {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The engine is a singleton shared with the app code; leave stops it after the test.
     */
    private final IpMsgEngine engine = IpMsgEngine.getInstance();
    /**
     * Pending offers are keyed by packet number; play answers each one and removes it.
     */
    private final TransferManager transfers = TransferManager.getInstance();
    /** The connecting screen that waits for a sync, once the host asked for one. */
    private Activity waiting;

    /**
     * Runs whether play returned or an assertion threw.
     */
    @After
    public void leave() {
        engine.stop();
    }

    @Test
    public void play() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(info).setMacAddress("02:00:00:00:00:02");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AppConfig.getInstance().setHostAddress("127.0.0.1");
        // Integer.getInteger reads the system property peer.port.
        AppConfig.getInstance().setTransferPort(Integer.getInteger("peer.port"));
        AppConfig.getInstance().setUserName("Peer");
        // The entity-package TransferManager, not the ipmsg one held in transfers, listens to the
        // engine. answer wraps this same instance to slow the progress calls.
        engine.addListener(cn.m15.gotransfer.sdk.entity.TransferManager.getInstance());
        // Calendar 3 is where received events must land; receiveSync counts events with
        // calendar_id = 3.
        SyncDataTest.Phone.install();
        SyncDataTest.Phone.insert("calendars", "_id", 3);
        // One call the host's sync also holds (SyncDataTest.seedPhone): the import skips it.
        SyncDataTest.Phone.insert("calls", "number", "555-0101", "date", 3000, "duration", 60, "type", 1);
        // Makes the app the default SMS package, so it may write the received messages.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Reset whenever the host is seen, a request is handled or an answer is written. The loop
        // ends after 20000 ms without any of these.
        long hostSeen = System.currentTimeMillis();
        while (System.currentTimeMillis() - hostSeen < 20000) {
            // Checked on every pass. The file's UTF-8 text is the hotspot ssid.
            File request = new File(System.getProperty("peer.results"), "receive-sync");
            if (request.exists()) {
                // The host's user has brought the sync hotspot up and asks for the data to be
                // received: this phone's user goes there (the file names the hotspot).
                waiting = waitForSync(new String(Files.readAllBytes(request.toPath()), "UTF-8"));
                // Deleted so the same request is not handled twice.
                request.delete();
                hostSeen = System.currentTimeMillis();
            }
            if (engine.getUsers().isEmpty()) {
                // As ConnectingActivity.onConnected does once the phone is on the host's network.
                engine.reset();
                // Not again while the host may still be answering.
                for (int i = 0; i < 30 && engine.getUsers().isEmpty(); i++) {
                    // At most 30 waits of 100 ms, so about 3 s between resets.
                    Thread.sleep(100);
                }
                // Skips the rest of the pass without refreshing hostSeen, so the 20 s keep running
                // while the host is absent.
                continue;
            }
            hostSeen = System.currentTimeMillis();
            // Only the first user is used; the assertions require it to be the host.
            TUser host = (TUser) engine.getUsers().values().iterator().next();
            assertEquals("127.0.0.1", host.getIp());
            assertEquals("Host", host.getAlias());
            // The keys are copied to an array because the loop removes entries from the map. Tasks
            // that arrive meanwhile wait for the next pass.
            for (Object key : transfers.getTasks().keySet().toArray()) {
                long packetNo = (Long) key;
                String result = "ok";
                // Throwable also catches AssertionError, so a failed check becomes the written
                // result instead of ending the loop before the host can read it.
                try {
                    answer(host, transfers.getTask(packetNo));
                } catch (Throwable e) {
                    result = e.toString();
                }
                transfers.getTasks().remove(packetNo);
                // Written whole, then renamed, so that the host never reads it half written.
                File part = new File(System.getProperty("peer.results"), packetNo + ".part");
                Files.write(part.toPath(), result.getBytes("UTF-8"));
                assertTrue(part.renameTo(new File(part.getParentFile(), "" + packetNo)));
                // Fails the test only after the host has its result file.
                assertEquals("ok", result);
                // The host was there for the answer, however long it took.
                hostSeen = System.currentTimeMillis();
            }
            // Runs any work posted to the main thread before the next poll.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /**
     * Each check polls the provider rows for the packet. Every wait allows 30000 ms before waitFor
     * fails with "timed out", and such a failure is caught by play.
     */
    private void answer(TUser host, FileTransferTask task) throws Exception {
        long packetNo = task.packetNo;
        String name = task.files.get(0).name;
        if (task.sync) {
            receiveSync(host, task);
            return;
        }
        // The offer starts the transfer service, which writes the records.
        runService();
        // Nothing is clicked before the packet's whole_status reads 100.
        waitFor(() -> wholeStatus(packetNo) == 100, 30000);
        if (name.startsWith("reject")) {
            click(R.id.reject, packetNo);
            waitFor(() -> wholeStatus(packetNo) == 204, 30000);
            return;
        }
        boolean cancel = name.startsWith("cancel");
        if (cancel || name.startsWith("hold")) {
            // A slow phone: the data keeps moving while a side cancels.
            IpMsgListener records = cn.m15.gotransfer.sdk.entity.TransferManager.getInstance();
            // Every listener call is forwarded to the real records. Only onFileProgress is delayed
            // by 40 ms, so the transfer is still running when either side cancels.
            task.setListener((IpMsgListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IpMsgListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onFileProgress")) {
                            Thread.sleep(40);
                        }
                        return method.invoke(records, args);
                    }));
        }
        click(R.id.receive, packetNo);
        if (cancel || name.startsWith("hold")) {
            if (cancel) {
                // Cancels only once the position column is above 0, i.e. after some bytes have
                // been recorded, so the cancel hits a running transfer.
                waitFor(() -> position(packetNo) > 0, 30000);
                click(R.id.cancel, packetNo);
            }
            // Cancelled here, or told by the host's cancel command (not by a lost connection).
            staysCancelled(packetNo, cancel ? 202 : 205);
            // The partial file under directory 3 must be shorter than the offered size, which
            // shows the data stopped before the end.
            File part = new File(StorageUtil.getDirectory(3) + name);
            assertTrue(part.length() < task.files.get(0).size);
            return;
        }
        for (TransferFile offered : task.files) {
            if (offered.fileType == 5) {
                // A folder: the same files, empty subfolder and bytes under its name; the offer
                // had its whole size.
                waitFor(() -> wholeStatus(packetNo) == 203, 30000);
                List<String> paths = new ArrayList<>();
                // received returns the summed bytes of the folder's files, which must equal the
                // folder's offered size.
                assertEquals(offered.size, received(new File(StorageUtil.getDirectory(5) + offered.name), "", paths));
                Collections.sort(paths);
                assertEquals(TransferTest.FOLDER, paths);
                continue;
            }
            File file = new File(StorageUtil.getDirectory(offered.fileType) + offered.name);
            // Waits for the file to reach its full length before comparing every byte with
            // TransferTest.content of that size.
            waitFor(() -> file.length() == offered.size, 30000);
            assertArrayEquals(file.getPath(), TransferTest.content((int) offered.size), Files.readAllBytes(file.toPath()));
        }
        // After all files, each of the packet's rows must hold status 200 and a localpath that is
        // a file, or a directory when the row is a folder (file_type 5).
        waitFor(() -> wholeStatus(packetNo) == 203, 30000);
        try (Cursor row = rows(packetNo)) {
            while (row.moveToNext()) {
                assertEquals(200, row.getInt(row.getColumnIndexOrThrow("status")));
                File local = new File(row.getString(row.getColumnIndexOrThrow("localpath")));
                assertTrue(local.isFile()
                        || row.getInt(row.getColumnIndexOrThrow("file_type")) == 5 && local.isDirectory());
            }
        }
    }

    /**
     * The packet's rows end cancelled (status 202, whole_status as given) and keep that once the
     * queued messages are written (the refresher drains every 1.5 s).
     */
    static void staysCancelled(long packetNo, int wholeStatus) throws InterruptedException {
        // Both columns must match together. -1 from column means no row yet, and polling simply
        // continues.
        waitFor(() -> column(packetNo, "status") == 202 && column(packetNo, "whole_status") == wholeStatus, 30000);
        long end = System.currentTimeMillis() + 4000;
        // waitFor is used here as a 4 s pause that still idles the main looper. That is longer
        // than the 1.5 s refresher, and its 5000 ms limit is never reached. The rechecks catch a
        // queued write that overwrites the cancel.
        waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertEquals(202, column(packetNo, "status"));
        assertEquals(wholeStatus, column(packetNo, "whole_status"));
    }

    /** Adds the paths in dir (after prefix) of its files and empty folders; checks the bytes; the size. */
    private static long received(File dir, String prefix, List<String> paths) throws Exception {
        long size = 0;
        File[] children = dir.listFiles();
        if (children.length == 0) {
            paths.add(prefix);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                size += received(child, prefix + child.getName() + "/", paths);
            } else {
                paths.add(prefix + child.getName());
                assertArrayEquals(child.getPath(), TransferTest.content(TransferTest.size(child.getName())),
                        Files.readAllBytes(child.toPath()));
                size += child.length();
            }
        }
        return size;
    }

    /**
     * Copies into an ArrayList before sorting, so lists from any order compare equal.
     */
    private static List<String> sorted(String... texts) {
        List<String> list = new ArrayList<>(Arrays.asList(texts));
        Collections.sort(list);
        return list;
    }

    /**
     * Sync phones, Receive data: finds the host's hotspot ssid in the scan, taps it, and once the
     * phone is on its network the connecting screen waits for the data.
     */
    private Activity waitForSync(String ssid) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The receive button on the sync screen leads to the join screen, which Screens.next
        // returns.
        Screens.start(new Intent(app, SyncConnectFriendActivity.class)).findViewById(R.id.btn_receive).performClick();
        Activity join = Screens.next();
        // A single scan result with the host's ssid. The broadcast and the idle deliver it, so the
        // join screen draws one access point icon to tap.
        shadowOf(wifi).setScanResults(Arrays.asList(ConnectPhonesTest.scanResult(ssid, "00:00:00:00:00:01")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        WifiApView apView = ConnectPhonesTest.wifiApView(join);
        ConnectPhonesTest.tap(apView, (ApIcon) ConnectPhonesTest.items(apView).get(0));
        Activity connecting = Screens.next();
        // The connection info is made to report the tapped ssid and the network id the app last
        // enabled. The CONNECTED broadcast then reads as success on the network the app asked for.
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectPhonesTest.networkState(app, NetworkInfo.State.CONNECTED, ssid);
        // Success is the connect_success text filled with the host's alias "Host".
        String connected = connecting.getString(R.string.connect_success, "Host");
        waitFor(() -> Screens.texts(connecting).contains(connected), 30000);
        return connecting;
    }

    /** Runs the transfer service as Android does once the engine has started it. */
    private void runService() throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 30000);
        assertEquals(1, started[0].getIntExtra("type", -1));
        // Robolectric does not run started services itself, so the service is built from the
        // intent the app started and given start id 1.
        Robolectric.buildService(GoTransferService.class, started[0]).create().startCommand(0, 1);
    }

    /**
     * A sync as its user receives it: waiting on the connecting screen in sync mode (Sync phones,
     * Receive data, joined), the offer opens the sync screen with one row per kind and its
     * "Receive sync data" dialog; Receive brings each kind's rows into this phone's providers,
     * the apps under the same place as on the sender, and the sync log lists each kind. A sync
     * whose first file is named "reject..." is refused in the dialog.
     */
    private void receiveSync(TUser host, FileTransferTask task) throws Exception {
        // Taken and cleared, so each receive-sync request's screen serves one offer only.
        Activity connecting = waiting;
        waiting = null;
        runService();
        // The connecting screen must finish before the sync screen's intent can be read.
        waitFor(connecting::isFinishing, 30000);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The sync screen must be opened for this offer's packet number.
        assertEquals(task.packetNo, opened.getLongExtra("packetNo", 0));
        Activity sync = Screens.start(opened);
        FragmentManager fragments = ((FragmentActivity) sync).getSupportFragmentManager();
        // The dialog is shown asynchronously, so it is polled for by its tag.
        waitFor(() -> fragments.findFragmentByTag("dialog_sync_receive_files") != null, 30000);
        View receive = ((DialogFragment) fragments.findFragmentByTag("dialog_sync_receive_files")).getView();
        Button action = (Button) sync.findViewById(R.id.btn_action);
        if (task.files.get(0).name.startsWith("reject")) {
            // Refused: the sync ends there and nothing is received.
            receive.findViewById(R.id.dialog_negative).performClick();
            assertEquals("Done", action.getText().toString());
            assertFalse(task.started);
            action.performClick();
            assertTrue(sync.isFinishing());
            return;
        }
        // One row per kind: six, including Apps.
        View container = sync.findViewById(R.id.container);
        assertEquals(sorted("Apps", "Bookmarks", "Calendar", "Call log", "Contacts", "Messages"),
                sorted(Screens.texts(container).toArray(new String[0])));
        receive.findViewById(R.id.dialog_positive).performClick();
        // Allows 60000 ms, longer than the other waits.
        waitFor(() -> "Done".equals(action.getText().toString()), 60000);
        assertEquals(sorted("Received 2 Contacts", "Received 3 Messages", "Received 2 Call log",
                "Received 1 Bookmarks", "Received 2 Calendar", "Received 2 Apps"),
                sorted(Screens.texts(container).toArray(new String[0])));
        assertEquals(2, SyncDataTest.Phone.count("raw_contacts", null));
        assertEquals(3, SyncDataTest.Phone.count("sms", null));
        // Two calls: the seeded one plus one imported. The host's duplicate is skipped, matching
        // "Imported: 1   Skipped: 1" in the log below.
        assertEquals(2, SyncDataTest.Phone.count("calls", null));
        assertEquals(1, SyncDataTest.Phone.count("bookmarks", null));
        assertEquals(2, SyncDataTest.Phone.count("events", "calendar_id = 3"));
        // Only offered files of type 4 are checked here, each under Apps/ on external storage.
        for (TransferFile offered : task.files) {
            if (offered.fileType == 4) {
                File apk = new File(Environment.getExternalStorageDirectory(), "Apps/" + offered.name);
                assertArrayEquals(apk.getPath(), TransferTest.content((int) offered.size), Files.readAllBytes(apk.toPath()));
            }
        }
        // The view with id 4 is the received apps row; clicking it starts
        // SyncReceivedAppsActivity.
        sync.findViewById(4).performClick();
        assertEquals(SyncReceivedAppsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The sync log, which a finished row of the data opens, lists each kind.
        sync.findViewById(8).performClick();
        Activity log = Screens.next();
        Adapter entries = ((ListView) log.findViewById(R.id.sync_log_ListView)).getAdapter();
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            String entry = entries.getItem(i).toString();
            // The first line of each entry names its kind. The log lists five kinds, with no entry
            // for Apps.
            kinds.add(entry.split("\n")[0]);
            assertTrue(entry, !entry.startsWith("Call log") || entry.contains("Imported: 1   Skipped: 1   Failed: 0"));
        }
        Collections.sort(kinds);
        assertEquals(sorted("Bookmarks", "Calendar", "Call log", "Contacts", "Messages"), kinds);
        // Done on a finished sync returns to SyncConnectFriendActivity.
        action.performClick();
        assertEquals(SyncConnectFriendActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks a button of the newest transfer on the transfers screen. */
    static void click(int button, long packetNo) throws InterruptedException {
        int before = wholeStatus(packetNo);
        // A new ConversationActivity is built for each click and destroyed afterwards, so every
        // click sees freshly loaded rows.
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.conversation_list);
        waitFor(() -> {
            // Without a window nothing lays the ListView out, so it is measured and laid out at
            // 480 by 4000 on each poll until its first row shows the button.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(button).isShown();
        }, 30000);
        list.getChildAt(0).findViewById(button).performClick();
        // Waits until the click has changed whole_status before the screen is torn down.
        waitFor(() -> wholeStatus(packetNo) != before, 30000);
        screen.pause().stop().destroy();
    }

    /**
     * Returns every row with this packet_id; callers close the cursor.
     */
    private static Cursor rows(long packetNo) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(TransferProvider.CONTENT_URI, null, "packet_id=?",
                new String[] {String.valueOf(packetNo)}, null);
    }

    private static int wholeStatus(long packetNo) {
        return column(packetNo, "whole_status");
    }

    private static long position(long packetNo) {
        return column(packetNo, "position");
    }

    /** A column of the packet's first row. */
    private static int column(long packetNo, String column) {
        try (Cursor row = rows(packetNo)) {
            // -1 when the packet has no row yet.
            return row.moveToFirst() ? row.getInt(row.getColumnIndexOrThrow(column)) : -1;
        }
    }

    /**
     * The condition is checked before the deadline, so a condition already true passes at once.
     * Between checks the main looper is idled and the thread sleeps 50 ms, letting posted work and
     * other threads progress.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
