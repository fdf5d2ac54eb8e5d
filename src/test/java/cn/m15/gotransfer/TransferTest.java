/*
 * Runs whole transfers between two Robolectric phones: this JVM sends, and a second JVM, started
 * once by join() as a JUnitCore run of PeerPhone, receives and writes a verdict file per packet
 * into RESULTS. A test sends through GoTransferService or TransferManager, reads the packet number
 * from the newest TransferProvider row, then polls that packet's rows and the peer's verdict file.
 * The port and the peer process are static, so one peer serves every test in the class, and
 * peerEnds checks its exit code at the end. Test files get their size from the digits in their
 * names and their bytes from a Random seeded with that size. Usage events are read back from
 * MobclickAgent.events, which host() empties before each test.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;
import cn.m15.gotransfer.ui.activity.ConnectPhonesTest;
import cn.m15.gotransfer.ui.activity.SyncConversationActivity;
import cn.m15.gotransfer.ui.activity.SyncSelectActivity;
import cn.m15.gotransfer.ui.widget.animation.ApIcon;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.HotspotWifiManager;
import unnamed.SyncSelection;
import unnamed.WifiApHelper;
import unnamed.WifiApManager;

/**
 * Transfers between two phones: this JVM is the hotspot host at 127.0.0.1; one PeerPhone, in a
 * JVM of its own started by the first test, joins it from 127.0.0.2 on the same transfer port
 * and answers the offers (see PeerPhone), writing the outcome of each to RESULTS.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Absolute, so the path handed to the peer on its command line names the same folder in both
     * JVMs.
     */
    private static final File RESULTS = new File("target/peer-results").getAbsoluteFile();
    /**
     * Takes the peer's merged stdout and stderr; its text becomes the message of the exit-code
     * assertion in peerEnds.
     */
    private static final File LOG = new File("target/peer.log").getAbsoluteFile();
    /**
     * Zero until the first host() picks a free port, then kept for the whole class because the
     * peer received it once, at launch.
     */
    private static int port;
    /**
     * Null until the first join() starts it; later tests reuse the same process.
     */
    private static Process peer;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        // Only the first test picks a port; a new one later would no longer match the running
        // peer's -Dpeer.port.
        if (port == 0) {
            // Binding port 0 lets the system choose a free port; the socket closes at once so the
            // transfer engine can bind that port itself.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            }
        }
        // A fixed host MAC on the shadow Wi-Fi connection, set the way join() expects to see the
        // peer's.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AppConfig.getInstance().setHostAddress("127.0.0.1");
        AppConfig.getInstance().setTransferPort(port);
        AppConfig.getInstance().setUserName("Host");
        // The listener is added before the reset so this test's messages reach the transfer
        // manager.
        IpMsgEngine.getInstance().addListener(cn.m15.gotransfer.sdk.entity.TransferManager.getInstance());
        cn.m15.gotransfer.sdk.entity.TransferManager.getInstance().drainMessages();
        // As CreateConnectionActivity does once it brings the hotspot up.
        IpMsgEngine.getInstance().reset();
        // Emptied so statistics() and the event assertions only see what this test caused.
        MobclickAgent.events.clear();
    }

    /** The usage statistics of the transfers (TransferStatistics through TransferEventCallback). */
    private List<String> statistics() {
        // Each event is stored as "id: {params}", and the id is cut at the first colon, so
        // "SuccessTransfer: {packetNo=901}" gives "SuccessTransfer"; a counted event without a
        // colon would make substring throw.
        List<String> ids = new ArrayList<>();
        // Iterates over an array copy, so events added during the loop do not disturb it.
        for (String event : MobclickAgent.events.toArray(new String[0])) {
            if (event.contains("Transfer") || event.startsWith("transfer_file_time")) {
                ids.add(event.substring(0, event.indexOf(':')));
            }
        }
        return ids;
    }

    @After
    public void close() {
        // Stops the host engine after every test; the next host() resets it before use.
        IpMsgEngine.getInstance().stop();
    }

    @AfterClass
    public static void peerEnds() throws Exception {
        if (peer != null) {
            // Gives the peer up to 90 seconds to finish its own run, then kills it either way so
            // no JVM outlives the build.
            boolean ended = peer.waitFor(90, TimeUnit.SECONDS);
            peer.destroyForcibly();
            // Checked before exitValue(), which is therefore only reached once the process has
            // ended.
            assertTrue("peer still running", ended);
            assertEquals(new String(Files.readAllBytes(LOG.toPath()), "UTF-8"), 0, peer.exitValue());
        }
    }

    /** Starts the peer phone once and waits until each side lists the other. */
    private TUser join() throws Exception {
        // Only the first join starts a peer, first deleting every old verdict file so peerResult
        // cannot pick up a stale one whose name is the same packet number.
        if (peer == null) {
            RESULTS.mkdirs();
            for (File old : RESULTS.listFiles()) {
                old.delete();
            }
            // The child reuses this JVM's java binary and class path, gets the port and the
            // results folder as system properties, and runs PeerPhone's tests through JUnitCore.
            peer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                    "-Dpeer.port=" + port, "-Dpeer.results=" + RESULTS,
                    "org.junit.runner.JUnitCore", PeerPhone.class.getName())
                    .redirectErrorStream(true).redirectOutput(LOG).start();
        }
        // Every test waits here for exactly one listed user, up to two minutes, so sending only
        // starts once the peer is known; the first wait also covers the peer's startup.
        PeerPhone.waitFor(() -> IpMsgEngine.getInstance().getUsers().size() == 1, 120000);
        TUser user = (TUser) IpMsgEngine.getInstance().getUsers().values().iterator().next();
        assertEquals("127.0.0.2", user.getIp());
        assertEquals("Peer", user.getAlias());
        assertEquals("02:00:00:00:00:02", user.getMac());
        return user;
    }

    /** What the peer phone found for the packet. */
    private String peerResult(long packetNo) throws Exception {
        // The peer names each verdict file after the packet number in decimal, and the test waits
        // up to a minute for it to appear.
        File result = new File(RESULTS, "" + packetNo);
        PeerPhone.waitFor(result::exists, 60000);
        return new String(Files.readAllBytes(result.toPath()), "UTF-8");
    }

    /**
     * Seeding with the size makes the bytes depend on the size alone: two calls to content(1000)
     * return equal arrays, so anyone who knows the size can rebuild the expected content.
     */
    static byte[] content(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /**
     * Writes the content first, so that lastModified is read from the finished file and the
     * TransferFile describes what is on disk.
     */
    private TransferFile file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content(size));
        TransferFile offered = new TransferFile();
        offered.name = file.getName();
        offered.path = file.getPath();
        offered.size = size;
        offered.fileType = FileTypes.typeFromName(offered.name);
        offered.lastModified = file.lastModified();
        return offered;
    }

    /** The size a test file's name gives: its digits. */
    static int size(String name) {
        // Every non-digit is removed before parsing: "second650000.bin" gives 650000,
        // "sub/c70000.bin" gives 70000 and "empty0.txt" gives 0; a name without digits makes
        // parseInt throw.
        return Integer.parseInt(name.replaceAll("\\D", ""));
    }

    private TransferFile download(String name) throws Exception {
        // Plain test files are placed in the Download folder of external storage, with the size
        // read from their name.
        return file(new File(Environment.getExternalStorageDirectory(), "Download/" + name), size(name));
    }

    private long send(TUser user, String... names) throws Exception {
        ArrayList<TransferFile> files = new ArrayList<>();
        for (String name : names) {
            files.add(download(name));
        }
        return send(user, files);
    }

    /** Sends as the main screen does: GoTransferService with type 0, the peers and the files. */
    private long send(TUser user, ArrayList<TransferFile> files) throws Exception {
        // Extra type 0 selects the send path, and the user and file lists travel as parcelable
        // array lists under the keys the service reads.
        Intent intent = new Intent(app, GoTransferService.class).putExtra("type", 0)
                .putParcelableArrayListExtra("cn.m15.gotransfer.USERS", new ArrayList<>(Arrays.asList(user)))
                .putParcelableArrayListExtra("cn.m15.gotransfer.FILES", files);
        // startCommand runs synchronously here, so the rows of this send must already exist when
        // the query runs.
        Robolectric.buildService(GoTransferService.class, intent).create().startCommand(0, 1);
        // Sorting by _id descending puts this send's newest row first, and its packet_id is the
        // packet number that later tests poll.
        try (Cursor newest = app.getContentResolver().query(TransferProvider.CONTENT_URI, null, null, null, "_id DESC")) {
            assertTrue(newest.moveToFirst());
            return newest.getLong(newest.getColumnIndexOrThrow("packet_id"));
        }
    }

    /**
     * Returns one value per offered item, in _id order (the order the items were inserted), so
     * assertions can compare whole lists.
     */
    private List<Integer> column(long packetNo, String column) {
        List<Integer> list = new ArrayList<>();
        try (Cursor rows = app.getContentResolver().query(TransferProvider.CONTENT_URI, null, "packet_id=?",
                new String[] {String.valueOf(packetNo)}, "_id")) {
            while (rows.moveToNext()) {
                list.add(rows.getInt(rows.getColumnIndexOrThrow(column)));
            }
        }
        return list;
    }

    private void waitForWholeStatus(long packetNo, Integer... expected) throws Exception {
        // Polls for up to a minute until the list equals the expected one, item for item and in
        // order; a single file expects a list of one.
        PeerPhone.waitFor(() -> column(packetNo, "whole_status").equals(Arrays.asList(expected)), 60000);
    }

    @Test
    public void peersSeeEachOtherAndTwoFilesArriveWholeAfterTheAccept() throws Exception {
        // The two sizes differ so that each file's content differs.
        long packetNo = send(join(), "first300000.bin", "second650000.bin");
        waitForWholeStatus(packetNo, 203, 203);
        assertEquals(Arrays.asList(201, 201), column(packetNo, "status"));
        assertEquals("ok", peerResult(packetNo));
        // The order is checked too: the request, then one outcome, then the transfer time event.
        assertEquals(Arrays.asList("RequestTransfer", "SuccessTransfer", "transfer_file_time_envent_id"), statistics());
    }

    /** The folder of the folder test, sorted: sizes in the names, an empty subfolder ends in "/". */
    static final List<String> FOLDER = Arrays.asList("a120000.bin", "b300.txt", "empty0.txt", "sub/c70000.bin",
            "sub/empty/");

    @Test
    public void folderBesidePlainFilesArrivesWholeAsOneItem() throws Exception {
        TUser user = join();
        File dir = new File(Environment.getExternalStorageDirectory(), "Holidays");
        // Adds up the file sizes only: 120000 + 300 + 0 + 70000 = 190300, while the empty
        // subfolder adds nothing.
        long whole = 0;
        for (String entry : FOLDER) {
            if (entry.endsWith("/")) {
                // An entry ending in "/" becomes a directory, so both an empty file and an empty
                // subfolder travel inside the folder.
                new File(dir, entry).mkdirs();
            } else {
                whole += file(new File(dir, entry), size(entry)).size;
            }
        }
        // Ticked in the Files tab: a folder as FileListLoader lists it, type 5 with no size yet.
        TransferFile folder = new TransferFile();
        folder.name = dir.getName();
        folder.path = dir.getAbsolutePath();
        folder.fileType = 5;
        // The folder sits between two plain files, so the list assertions also prove that its row
        // keeps its place in the order.
        long packetNo = send(user, new ArrayList<>(Arrays.asList(download("before2000.bin"), folder,
                download("after70000.bin"))));
        waitForWholeStatus(packetNo, 203, 203, 203);
        assertEquals(Arrays.asList(201, 201, 201), column(packetNo, "status"));
        // The folder row's size must equal the sum of its files, even though the offered
        // TransferFile left its size unset.
        assertEquals(Arrays.asList(2000, (int) whole, 70000), column(packetNo, "file_size"));
        assertEquals("ok", peerResult(packetNo));
    }

    @Test
    public void rejectedOfferEndsRejected() throws Exception {
        // Only one file is offered, so both the whole status and the event list describe a single
        // outcome.
        long packetNo = send(join(), "reject1000.bin");
        waitForWholeStatus(packetNo, 204);
        assertEquals("ok", peerResult(packetNo));
        assertEquals(Arrays.asList("RequestTransfer", "CancelTransfer"), statistics());
    }

    @Test
    public void cancelByTheReceiverMidTransferEndsCancelledOnBothSides() throws Exception {
        long packetNo = send(join(), "cancel8000000.bin");
        // Told by the peer's cancel command, not by a lost connection.
        PeerPhone.staysCancelled(packetNo, 205);
        assertEquals("ok", peerResult(packetNo));
        assertEquals(Arrays.asList("RequestTransfer", "CancelTransfer"), statistics());
    }

    @Test
    public void cancelByTheSenderMidTransferEndsCancelledOnBothSides() throws Exception {
        long packetNo = send(join(), "hold40000000.bin");
        // Waits until the single row's status reaches 103, so the cancel arrives while the
        // transfer is still running.
        PeerPhone.waitFor(() -> column(packetNo, "status").equals(Arrays.asList(103)), 60000);
        // The click on the cancel control for this packet happens on this phone, the sending side.
        PeerPhone.click(R.id.cancel, packetNo);
        PeerPhone.staysCancelled(packetNo, 202);
        assertEquals("ok", peerResult(packetNo));
        assertEquals(Arrays.asList("RequestTransfer", "CancelTransfer"), statistics());
    }

    @Test
    public void sendToAPeerThatIsGoneEndsInASendError() throws Exception {
        // A user the test makes up, with a MAC and address that no running phone has, so the offer
        // has no one to reach.
        TUser gone = new TUser();
        gone.setMac("02:00:00:00:00:03");
        gone.setAlias("Gone");
        gone.setIp("127.0.0.3");
        long packetNo = send(gone, "gone1000.bin");
        // The single row must reach whole status 201, and the statistics must record a failure
        // rather than a cancel.
        waitForWholeStatus(packetNo, 201);
        assertEquals(Arrays.asList("RequestTransfer", "FailedTransfer"), statistics());
    }

    /**
     * This phone's user asks the peer's to receive a sync from the hotspot ssid: the peer goes
     * there (PeerPhone) and takes the request once it waits for the data.
     */
    private static void askToReceiveSync(String ssid) throws Exception {
        // The ssid is written to a .part file and then renamed, so the peer never finds a
        // half-written request under the name it watches.
        File request = new File(RESULTS, "receive-sync.part");
        Files.write(request.toPath(), ssid.getBytes("UTF-8"));
        File taken = new File(RESULTS, "receive-sync");
        // The rename fails if a request of that name is still waiting, which the assertion turns
        // into a failure.
        assertTrue(request.renameTo(taken));
        // The peer's removal of the file is the sign that it has taken the request.
        PeerPhone.waitFor(() -> !taken.exists(), 60000);
    }

    /** A sync offer (startTransfer, as a tap on the sync hotspot screen makes it) that the peer refuses. */
    @Test
    public void refusedSyncEndsOnTheReceivingScreenWithNothingReceived() throws Exception {
        TUser user = join();
        // The ssid is passed to the peer exactly as written here.
        askToReceiveSync("CI_SG9zdCAg");
        ArrayList<TransferFile> files = new ArrayList<>(Arrays.asList(
                file(new File(Environment.getExternalStorageDirectory(), "DCIM/reject.jpg"), 1000)));
        TransferManager.getInstance().startTransfer(app, user, files);
        // The packet is taken as the largest key in transferInfos, read after startTransfer has
        // added its own.
        assertEquals("ok", peerResult((Long) Collections.max(TransferManager.getInstance().transferInfos.keySet())));
    }

    /**
     * A sync of each kind through the screens of both phones: this one picks contacts, SMS, call
     * log, bookmarks and calendar (rows of its own in its providers) and two apps, Next, brings the
     * sync hotspot up and taps the peer; the peer receives it on its sync screen (PeerPhone).
     */
    @Test
    public void syncOfEachKindAndTwoAppsEndsDoneOnBothPhones() throws Exception {
        join();
        SyncDataTest.Phone.install();
        SyncDataTest.seedPhone();
        // Two installed apps, each with an apk file whose size is its name length times 1000: 5000
        // bytes for notes and 4000 for maps.
        for (String name : new String[] {"notes", "maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            info.applicationInfo.sourceDir = file(new File(Environment.getExternalStorageDirectory(),
                    "Apps/" + name + ".apk"), name.length() * 1000).path;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Both selections are process singletons, so anything left from earlier tests is cleared
        // before the screens count items.
        TransferFileManager.getInstance().clear();
        SyncSelection.getInstance().clear();
        Activity select = Screens.start(new Intent(app, SyncSelectActivity.class));
        // Each category is ticked by clicking the tv_type view inside its row.
        for (int id : new int[] {R.id.check_contact, R.id.check_sms, R.id.check_collection, R.id.check_get,
                R.id.check_wifi}) {
            select.findViewById(id).findViewById(R.id.tv_type).performClick();
        }
        Button next = (Button) select.findViewById(R.id.send_btn);
        // Next becomes enabled only after the selection has updated, so the test polls instead of
        // checking once.
        PeerPhone.waitFor(next::isEnabled, 30000);
        // This row opens the app picker for a result; idling the main looper lets the start go
        // through so it can be read back.
        select.findViewById(R.id.check_photo).findViewById(R.id.tv_type).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(select).getNextStartedActivityForResult().intent;
        Activity apps = Screens.start(picker);
        PeerPhone.waitFor(() -> SyncSelection.getInstance().appCount == 2, 30000);
        // The menu click is sent only after both apps are counted, then the transfer manager is
        // polled for a count of 2 under type 4.
        shadowOf(apps).clickMenuItem(R.id.distribute);
        PeerPhone.waitFor(() -> TransferFileManager.getInstance().getCount(4) == 2, 30000);
        apps.findViewById(R.id.transfer).performClick();
        // The picker's result is handed back to the select screen by hand, using the code the
        // picker set.
        shadowOf(select).receiveResult(picker, shadowOf(apps).getResultCode(), null);

        // The hotspot singletons hold the Wi-Fi service of the test that made them.
        for (Class<?> singleton : new Class<?>[] {WifiApManager.class, WifiApHelper.class}) {
            // Clearing the static instance field makes the next getInstance() build a new manager
            // on this test's Wi-Fi service.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        next.performClick();
        Activity create = Screens.next();
        // The ssid is only read once the hotspot manager reports state 2, so the peer receives the
        // configuration that is actually in use.
        PeerPhone.waitFor(() -> WifiApManager.getInstance().getHotspotState() == 2, 30000);
        askToReceiveSync(((HotspotWifiManager) app.getSystemService(Context.WIFI_SERVICE)).getWifiApConfiguration().SSID);
        // The first child of create_container is the hotspot view; the test waits until it shows
        // the peer's label, then taps the first icon.
        View apView = ((ViewGroup) create.findViewById(R.id.create_container)).getChildAt(0);
        PeerPhone.waitFor(() -> ConnectPhonesTest.labels(apView).contains("Peer"), 120000);
        ConnectPhonesTest.tap(apView, (ApIcon) ConnectPhonesTest.items(apView).get(0));
        Activity sync = Screens.next();
        assertTrue(String.valueOf(sync), sync instanceof SyncConversationActivity);
        assertEquals("Sending data", ((AppCompatActivity) sync).getSupportActionBar().getTitle().toString());
        // Read after the tap has started the sync, as the largest packet key.
        long packetNo = (Long) Collections.max(TransferManager.getInstance().transferInfos.keySet());
        Button action = (Button) sync.findViewById(R.id.btn_action);
        // Waits up to two minutes for the action button to read "Done".
        PeerPhone.waitFor(() -> "Done".equals(action.getText().toString()), 120000);
        assertEquals("ok", peerResult(packetNo));
        List<String> rows = Screens.texts(sync.findViewById(R.id.container));
        // Sorting makes the assertion independent of the order in which the rows are shown; the
        // counts come from seedPhone and the two apps installed above.
        Collections.sort(rows);
        assertEquals(Arrays.asList("Sent 1 Bookmarks", "Sent 2 Apps", "Sent 2 Calendar", "Sent 2 Call log",
                "Sent 2 Contacts", "Sent 3 Messages"), rows);
        // Done ends the sync screen and its message session.
        action.performClick();
        assertTrue(sync.isFinishing());
    }
}
