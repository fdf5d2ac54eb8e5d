/*
 * Robolectric tests of connecting two phones: the friends screen, creating a hotspot, listing
 * scanned hotspots, the connecting screen's timeout and disconnect handling, the cleanup at launch
 * and the reset at the end of a session. setUp clears the hotspot singletons, resets IpMsgEngine
 * and empties its listener collection, then fixes the host, nickname and "GT_" prefix. It takes
 * the Wi-Fi service as a HotspotWifiManager, which tests both drive through shadows and query for
 * hotspot state. Peers are usually simulated by peerJoins, which puts a TUser in the engine's map
 * and calls each listener. One test instead starts a second JVM running JoiningPhone. Hotspot
 * views are read through reflection on their items field and driven with synthetic touches at icon
 * centres.
 */
package cn.m15.gotransfer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.Screens;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngineListener;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.ui.widget.animation.ApIcon;
import cn.m15.gotransfer.ui.widget.animation.CreateApView;
import cn.m15.gotransfer.ui.widget.animation.WifiApView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.HotspotWifiManager;
import unnamed.WifiApHelper;
import unnamed.WifiApManager;

/** Connecting two phones: create a hotspot, find it, join it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPhonesTest {

    /**
     * Fetched again in each setUp; receivers, started activities and broadcasts are all checked
     * against it.
     */
    private Application app;
    /**
     * The Wi-Fi service cast to HotspotWifiManager; the cast fails in setUp if the service is of
     * another type.
     */
    private HotspotWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The hotspot singletons hold the Wi-Fi service of the test that made them.
        for (Class<?> singleton : new Class<?>[] {WifiApManager.class, WifiApHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The engine listens on the host address: loopback here.
        AppConfig.getInstance().setHostAddress("127.0.0.1");
        // Resetting the engine and emptying its listeners keeps screens from earlier tests from
        // receiving the peer changes that peerJoins sends.
        IpMsgEngine.getInstance().reset();
        listeners().clear();
        AppConfig.getInstance().setUserName("Alice");
        // A public field written directly; sync flows use another prefix, and ssidOf reads
        // whichever prefix is set at the time.
        AppConfig.getInstance().ssidPrefix = "GT_";
        wifi = (HotspotWifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void stopEngineAndScanning() {
        // Stops the engine's networking and any scan a screen left running, so nothing carries
        // over into the next test.
        IpMsgEngine.getInstance().stop();
        WifiApManager.getInstance().stopScanning();
    }

    @Test
    public void connectFriendsScreenOpensFromTheMainScreenAndItsFourButtonsOpenTheirScreens() {
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        GridView share = (GridView) main.findViewById(R.id.share_grid_view);
        // Clicking the first grid item on the main screen is what opens the connect-friends
        // screen.
        share.performItemClick(share.getChildAt(0), 0, 0);
        Activity friends = Screens.next();
        assertTrue(friends instanceof ConnectFriendsActivity);

        Intent join = click(friends, R.id.receivePhone);
        assertEquals(JoinConnectionActivity.class.getName(), join.getComponent().getClassName());
        // The join screen receives the width of the options view and a positive screen height as
        // extras.
        assertEquals(friends.findViewById(R.id.options).getWidth(), join.getIntExtra("screen_width", -1));
        assertTrue(join.getIntExtra("screen_height", -1) > 0);
        assertEquals(ConnectAppleActivity.class.getName(),
                click(friends, R.id.scan_qr_code_android_app).getComponent().getClassName());
        assertEquals(InviteFriendsActivity.class.getName(),
                click(friends, R.id.ask_friend_to_install_android_app).getComponent().getClassName());
        // The other buttons leave the friends screen open; only sendPhone finishes it.
        assertFalse(friends.isFinishing());
        assertEquals(CreateConnectionActivity.class.getName(),
                click(friends, R.id.sendPhone).getComponent().getClassName());
        assertTrue(friends.isFinishing());
    }

    /**
     * Two phones, each from the connect-friends screen: this one hosts; a JoiningPhone in a JVM of
     * its own (127.0.0.2) finds the hotspot among the scan results, joins it and reaches this one.
     */
    @Test
    public void onePhoneHostsAHotspotNamedFromTheNicknameAndTheOtherFindsJoinsAndReachesIt() throws Exception {
        // A free loopback port reserved for the transfer engine, closed again before the engine
        // binds it.
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Gives the Wi-Fi connection info a MAC address for the hosting flow to read.
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        AppConfig.getInstance().setTransferPort(port);
        AppConfig.getInstance().setUserName("Host");
        Activity friends = Screens.start(new Intent(app, ConnectFriendsActivity.class));
        friends.findViewById(R.id.sendPhone).performClick();
        CreateConnectionActivity create = (CreateConnectionActivity) Screens.next();
        waitFor(() -> WifiApManager.getInstance().getHotspotState() == 2);
        assertEquals(HotspotWifiManager.WIFI_AP_STATE_ENABLED, wifi.getWifiApState());
        // "Host" padded to 6 bytes, Base64, behind the transfer prefix.
        String ssid = wifi.getWifiApConfiguration().SSID;
        assertEquals("GT_SG9zdCAg", ssid);
        // The created screen names the nickname in its text, confirming the SSID and the label
        // come from the same setting.
        assertTrue(Screens.texts(create).contains(create.getString(R.string.ap_created, "Host")));

        // Collects the child JVM's combined output; it becomes the assertion message if the child
        // exits non-zero.
        File log = new File("target/joining-phone.log");
        // The child runs JUnitCore on JoiningPhone with the same Java and class path. It gets the
        // port and SSID as system properties and opens java.io to unnamed modules.
        Process phone = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dpeer.port=" + port, "-Dpeer.ssid=" + ssid, "org.junit.runner.JUnitCore", JoiningPhone.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            CreateApView apView = (CreateApView) ((ViewGroup) create.findViewById(R.id.create_container)).getChildAt(0);
            // The 120-second limit leaves time for the second JVM and its Robolectric environment
            // to start before the joiner's icon appears.
            waitFor(() -> labels(apView).contains("Joiner"), 120000);
            assertTrue(create.timerState.tickCount > 0);
            // The only user the engine knows must have the joining phone's address, 127.0.0.2.
            assertEquals("127.0.0.2", ((TUser) IpMsgEngine.getInstance().getUsers().values().iterator().next()).getIp());
            assertTrue("joining phone still running", phone.waitFor(90, TimeUnit.SECONDS));
            // JUnitCore exits with 0 only when all its tests pass, so a non-zero exit shows the
            // child's log as the failure.
            assertEquals(new String(Files.readAllBytes(log.toPath()), "UTF-8"), 0, phone.exitValue());

            // Picking the friend and "start" lead to the main screen, where the friend is a receiver.
            tap(apView, (ApIcon) items(apView).get(0));
            // One tap selects exactly one friend before the start button is pressed.
            assertEquals(1, apView.selected.size());
            create.findViewById(R.id.create_action).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // In finally, so the child JVM never outlives the test, even after a failed assertion.
            phone.destroyForcibly();
        }
    }

    @Test
    public void syncSendButtonHostsTheSyncHotspotAndATappedFriendIsSentThePassedFiles() throws Exception {
        Activity select = Screens.start(new Intent(app, SyncSelectActivity.class));
        TransferFileManager selection = TransferFileManager.getInstance();
        // The shared selection is filled with one file before the send button is pressed, and
        // cleared first so earlier tests leave nothing in it.
        selection.clear();
        TransferFile file = new TransferFile();
        file.path = "/sdcard/contacts.vcf";
        file.size = 10;
        selection.putFile(file.path, file);
        select.findViewById(R.id.send_btn).performClick();
        CreateConnectionActivity create = (CreateConnectionActivity) Screens.next();
        // Cleared once the create screen is up, so the file count sent on the tap must come from
        // what the screen was given, not from the current selection.
        selection.clear();
        waitFor(() -> WifiApManager.getInstance().getHotspotState() == 2);
        // Sync mode uses the "CI_" prefix and hides the start button, because a tap on a friend
        // starts the transfer.
        assertTrue(wifi.getWifiApConfiguration().SSID.startsWith("CI_"));
        assertEquals(View.GONE, create.findViewById(R.id.create_action).getVisibility());

        peerJoins(peer("Bob", "127.0.0.2"));
        CreateApView apView = (CreateApView) ((ViewGroup) create.findViewById(R.id.create_container)).getChildAt(0);
        waitFor(() -> labels(apView).contains("Bob"));
        // Emptied so the single entry read after the tap is the transfer this tap started.
        cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().transferInfos.clear();
        tap(apView, (ApIcon) items(apView).get(0));
        ShadowLooper.idleMainLooper();
        Map sent = (Map) cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().transferInfos.values().iterator().next();
        // The transfer info is a raw map whose file count is the string "1".
        assertEquals("1", sent.get("fileCount"));
        Intent sync = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncConversationActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("isSend", false));
    }

    @Test
    public void receiveFromPhoneListsUpToEightOfTheAppsHotspotsAndLeavesOutOthers() {
        Activity friends = Screens.start(new Intent(app, ConnectFriendsActivity.class));
        Intent scan = click(friends, R.id.receivePhone);
        JoinConnectionActivity join = (JoinConnectionActivity) Screens.start(scan);
        List<ScanResult> results = new ArrayList<ScanResult>();
        // One foreign network plus nine hotspots named the way the app names them. The last BSSID
        // ends in ":09", so all ten differ.
        results.add(scanResult("HomeNet", "00:00:00:00:00:99"));
        for (int i = 1; i <= 9; i++) {
            results.add(scanResult(ssidOf("Friend" + i), "00:00:00:00:00:0" + i));
        }
        shadowOf(wifi).setScanResults(results);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        WifiApView apView = wifiApView(join);
        assertEquals(View.VISIBLE, apView.getVisibility());
        List<String> labels = labels(apView);
        // Nine app hotspots are in range but only eight icons are shown; the foreign network and
        // any empty label are left out.
        assertEquals(8, labels.size());
        assertTrue(labels.toString(), labels.contains("Friend1"));
        assertFalse(labels.contains("") || labels.toString().contains("HomeNet"));
        assertEquals(View.GONE, join.findViewById(R.id.link_loading).getVisibility());
    }

    @Test
    public void anEmptyScanShowsTheRetryStateAndARetryScansAgainWithOneReceiver() {
        // The extras stand in for the screen size the friends screen would pass.
        ActivityController<JoinConnectionActivity> controller = Robolectric.buildActivity(JoinConnectionActivity.class,
                new Intent(app, JoinConnectionActivity.class).putExtra("screen_width", 480).putExtra("screen_height", 640)).setup();
        JoinConnectionActivity join = controller.get();
        // No AP in range: Android reports empty batches; the eleventh ends the scan.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        for (int i = 0; i < 11; i++) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, join.findViewById(R.id.retry_text).getVisibility());
        assertTrue(join.findViewById(R.id.link_button).isEnabled());
        assertEquals(View.GONE, join.findViewById(R.id.link_loading).getVisibility());

        // The retry button hides the retry text, shows the loading view and disables itself until
        // the scan ends.
        join.findViewById(R.id.link_button).performClick();
        assertEquals(View.GONE, join.findViewById(R.id.retry_text).getVisibility());
        assertEquals(View.VISIBLE, join.findViewById(R.id.link_loading).getVisibility());
        assertFalse(join.findViewById(R.id.link_button).isEnabled());
        // A retry registers exactly one scan receiver, not a second one beside an old one.
        assertEquals(1, scanReceivers());

        // A found hotspot after the retry is listed; leaving the screen ends the scanning.
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(scanResult(ssidOf("Bob"), "00:00:00:00:00:01")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, labels(wifiApView(join)).size());
        controller.pause().stop().destroy();
        // Destroying the screen unregisters its scan receiver.
        assertEquals(0, scanReceivers());
    }

    @Test
    public void anAttemptStillOpenAfterSixtySecondsFailsWithAToastAndLeavesTheNetwork() throws Exception {
        String ssid = ssidOf("Bob");
        // The last enabled network's id is the one the connecting screen added for this SSID.
        ConnectingActivity connecting = connecting(ssid, false);
        int networkId = shadowOf(wifi).getLastEnabledNetwork().first;
        connectedTo(ssid, networkId);
        // At 59 s the screen is still open; one more second reaches the 60-second limit. Then the
        // toast shows, the network configuration is removed and the main screen is started.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(connecting.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(connecting.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getWifiConfiguration(networkId));
        assertEquals(MainActivity.class.getName(),
                shadowOf(connecting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSyncJoinShowsConnectedAndALostConnectionToastsAndReturnsToTheSyncScreen() throws Exception {
        // The sync scan screen leaves the sync prefix set (here a copy, not the interned literal).
        AppConfig.getInstance().ssidPrefix = new String("CI_");
        String ssid = ssidOf("Bob");
        ConnectingActivity connecting = connecting(ssid, true);
        connectedTo(ssid, shadowOf(wifi).getLastEnabledNetwork().first);
        // The connected broadcast comes before the peer joins, and only with both does the screen
        // show the success text.
        networkState(app, NetworkInfo.State.CONNECTED, ssid);
        peerJoins(peer("Bob", "127.0.0.1"));
        assertTrue(Screens.texts(connecting).contains(connecting.getString(R.string.connect_success, "Bob")));
        assertFalse(connecting.isFinishing());

        // Losing the network clears the engine's users and returns to the sync friend screen, not
        // the main screen, because isSync is true.
        networkState(app, NetworkInfo.State.DISCONNECTED, ssid);
        assertEquals(connecting.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(IpMsgEngine.getInstance().getUsers().isEmpty());
        assertEquals(SyncConnectFriendActivity.class.getName(),
                shadowOf(connecting).getNextStartedActivity().getComponent().getClassName());
        // The minute passes without a second toast: the timeout was cancelled.
        ShadowToast.reset();
        // 61 s is past the 60-second limit that would have fired if the timeout were still
        // pending.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theLaunchStopsTheOwnHotspotAndLeavesTheOwnNetwork() throws Exception {
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = WifiApHelper.encodeSsid();
        // Puts the device in the state an earlier run might leave: its own hotspot on and a Wi-Fi
        // network of its own joined.
        wifi.setWifiApEnabled(ap, true);
        WifiConfiguration own = new WifiConfiguration();
        own.SSID = "\"" + ssidOf("Bob") + "\"";
        int networkId = wifi.addNetwork(own);
        connectedTo(ssidOf("Bob"), networkId);

        // Calling the application's onCreate stands for the app being launched.
        app.onCreate();

        assertEquals(HotspotWifiManager.WIFI_AP_STATE_DISABLED, wifi.getWifiApState());
        assertNull(shadowOf(wifi).getWifiConfiguration(networkId));
    }

    @Test
    public void theEndOfASessionEndsItsScanAndTheNextSessionRejoinsItsOwnNetwork() throws Exception {
        WifiApManager manager = WifiApManager.getInstance();
        // Wi-Fi on, on no network: a scan ended without a join, then a hotspot.
        manager.startScanning();
        manager.reset();
        assertEquals(0, scanReceivers());
        manager.startAp();
        waitFor(() -> manager.getHotspotState() == 2);
        manager.reset();
        // On the home network: the hotspot's end rejoins it.
        connectedTo("Home", 7);
        manager.startAp();
        waitFor(() -> manager.getHotspotState() == 2);
        manager.reset();
        // After the hotspot's reset the phone re-enables network 7; false is the disableOthers
        // flag of that enable call.
        assertEquals(new android.util.Pair<Integer, Boolean>(7, false), shadowOf(wifi).getLastEnabledNetwork());
    }

    // ---- helpers

    private static Intent click(Activity activity, int id) {
        // Returns the activity started by the click, or null if the click started none.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The SSID the app builds for a friend's nickname (prefix of this test's mode). */
    private static String ssidOf(String name) {
        // Temporarily swaps the nickname and restores it in finally, even if encodeSsid throws, so
        // other tests keep "Alice".
        AppConfig config = AppConfig.getInstance();
        String own = config.ssidName;
        config.ssidName = name;
        try {
            return WifiApHelper.encodeSsid();
        } finally {
            config.ssidName = own;
        }
    }

    public static ScanResult scanResult(String ssid, String bssid) {
        // Only SSID and BSSID are set; everything else keeps its default value.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    private static TUser peer(String name, String ip) {
        TUser user = new TUser();
        user.setUserName(name);
        user.setAlias(name);
        user.setIp(ip);
        // The MAC doubles as the key in the engine's peer map, so two peers with the same name
        // replace each other.
        user.setMac("mac-" + name);
        return user;
    }

    @SuppressWarnings("unchecked")
    private static Collection<IpMsgEngineListener> listeners() throws Exception {
        // Reaches the engine's private listener collection by reflection; setUp empties it and
        // peerJoins notifies each entry.
        Field field = IpMsgEngine.class.getDeclaredField("connectionListeners");
        field.setAccessible(true);
        return (Collection<IpMsgEngineListener>) field.get(IpMsgEngine.getInstance());
    }

    /** A peer appears in the engine's peer map, and the engine tells its connection listeners. */
    private static void peerJoins(TUser user) throws Exception {
        IpMsgEngine numbers = IpMsgEngine.getInstance();
        // The listeners are called directly on the test thread with the whole peer map, not only
        // the new peer.
        numbers.getUsers().put(user.getMac(), user);
        for (IpMsgEngineListener listener : listeners()) {
            listener.onPeersChanged(numbers.getUsers());
        }
    }

    private ConnectingActivity connecting(String ssid, boolean sync) {
        // Extras the connecting screen reads: the friend's name, the hotspot SSID and whether this
        // is a sync connection.
        Intent intent = new Intent(app, ConnectingActivity.class).putExtra("connectName", "Bob")
                .putExtra("connectApSSID", ssid).putExtra("isSync", sync);
        return (ConnectingActivity) Screens.start(intent);
    }

    /** The phone's Wi-Fi is on the given network, as the Wi-Fi service reports it. */
    private void connectedTo(String ssid, int networkId) {
        // Only the connection info changes; no broadcast is sent, so screens notice it only when
        // they read the Wi-Fi state or when networkState is called.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The broadcast Android sends when the Wi-Fi network changes state. */
    public static void networkState(Application app, NetworkInfo.State state, String ssid) {
        // DetailedState.valueOf works for CONNECTED and DISCONNECTED; State.UNKNOWN has no
        // DetailedState of that name and would throw.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The SSID is wrapped in double quotes in the extra info, the form that is matched against
        // the hotspot name.
        info.setExtraInfo("\"" + ssid + "\"");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    private int scanReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Counts every registered receiver whose filter includes the scan-results action.
            if (wrapper.getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                count++;
            }
        }
        return count;
    }

    public static WifiApView wifiApView(Activity join) {
        // Returns the first WifiApView child of the join container; failing when none is found
        // keeps a later cast error from hiding the cause.
        ViewGroup container = (ViewGroup) join.findViewById(R.id.joinconnection_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WifiApView) {
                return (WifiApView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no WifiApView");
    }

    /** The icons a hotspot view draws (its field items). */
    public static List<?> items(View view) {
        try {
            Field field = view.getClass().getDeclaredField("items");
            field.setAccessible(true);
            List<?> items = (List<?>) field.get(view);
            // A null list is returned as an empty one, so waitFor conditions can poll before the
            // view has created its icons.
            return items == null ? new ArrayList<Object>() : items;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> labels(View view) {
        List<String> labels = new ArrayList<String>();
        for (Object icon : items(view)) {
            // Every item is cast to ApIcon; the icon list of either view type holds only those.
            labels.add(((ApIcon) icon).label);
        }
        return labels;
    }

    public static void tap(View view, ApIcon icon) {
        // Taps the centre of the icon's bitmap: an icon at x = 100 with a 40-pixel bitmap is
        // touched at 120.
        float x = icon.x + icon.icon.getWidth() / 2f;
        float y = icon.y + icon.icon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, delivered straight to the
        // view's onTouchEvent.
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to ten seconds by default.
        waitFor(condition, 10000);
    }

    /**
     * Checks the condition before each pause, so a condition that is already true returns without
     * sleeping. After the deadline the next false check fails with "timed out". Each round sleeps
     * 20 ms and idles the main looper so posted work can change the condition.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
