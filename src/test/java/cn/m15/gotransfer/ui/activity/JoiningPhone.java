/*
 * A two-phone connection test, joining side: it points AppConfig at the host on loopback and walks
 * the screens connect-friends, join, connecting, then main, picking each up in turn through
 * Screens.start and Screens.next. Wi-Fi is faked step by step through Robolectric shadows and
 * broadcasts, with helpers shared from ConnectPhonesTest. The order matters: scan results are set
 * before the scan broadcast, and the connection info before the CONNECTED state.
 */
package cn.m15.gotransfer.ui.activity;

import static cn.m15.gotransfer.ui.activity.ConnectPhonesTest.labels;
import static cn.m15.gotransfer.ui.activity.ConnectPhonesTest.networkState;
import static cn.m15.gotransfer.ui.activity.ConnectPhonesTest.scanResult;
import static cn.m15.gotransfer.ui.activity.ConnectPhonesTest.tap;
import static cn.m15.gotransfer.ui.activity.ConnectPhonesTest.waitFor;
import static cn.m15.gotransfer.ui.activity.ConnectPhonesTest.wifiApView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.Screens;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.ui.widget.animation.ApIcon;
import cn.m15.gotransfer.ui.widget.animation.WifiApView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;

import unnamed.AppConfig;

/**
 * The joining phone of ConnectPhonesTest, run by it in a JVM of its own (not by surefire: the name
 * does not end in Test), on 127.0.0.2 once joined. From the connect-friends screen it scans, finds
 * the hotspot peer.ssid beside a foreign one, taps it, joins, and waits for the main screen with the
 * host (127.0.0.1, port peer.port) in its peer list.
 */
@RunWith(RobolectricTestRunner.class)
public class JoiningPhone {
    /**
     * The application Robolectric builds for this test; it is the source of the WifiManager
     * shadowed below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void leave() {
        // Runs even when join fails, so the process-wide IpMsgEngine instance is stopped either
        // way before the JVM ends.
        IpMsgEngine.getInstance().stop();
    }

    @Test
    public void join() throws Exception {
        String ssid = System.getProperty("peer.ssid");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AppConfig.getInstance().setHostAddress("127.0.0.1");
        AppConfig.getInstance().setTransferPort(Integer.getInteger("peer.port"));
        AppConfig.getInstance().setUserName("Joiner");

        Activity friends = Screens.start(new Intent(app, ConnectFriendsActivity.class));
        friends.findViewById(R.id.receivePhone).performClick();
        // The cast fails with ClassCastException if tapping receivePhone started any other
        // activity.
        JoinConnectionActivity join = (JoinConnectionActivity) Screens.next();
        // One foreign network and the host's. The assertion below expects a single label, "Host",
        // so HomeNet must be filtered out, and the host's icon is labelled with the host's name
        // rather than the raw SSID.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("HomeNet", "00:00:00:00:00:99"),
                scanResult(ssid, "00:00:00:00:00:01")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Lets the scan-results receiver run before the view is read.
        ShadowLooper.idleMainLooper();
        WifiApView apView = wifiApView(join);
        assertEquals(Arrays.asList("Host"), labels(apView));

        // Item 0 is the only icon, per the labels assertion above.
        tap(apView, (ApIcon) ConnectPhonesTest.items(apView).get(0));
        ConnectingActivity connecting = (ConnectingActivity) Screens.next();
        // Android puts the phone on the hotspot's network with an address of its own.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(info).setMacAddress("02:00:00:00:00:02");
        shadowOf(info).setSSID(ssid);
        // The app's tap enabled a network, and getLastEnabledNetwork().first is that network's id,
        // so the faked connection matches the network the app configured.
        shadowOf(info).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first);
        shadowOf(wifi).setConnectionInfo(info);
        networkState(app, NetworkInfo.State.CONNECTED, ssid);

        // Waits, up to a limit of 30000, for ConnectingActivity to finish. That only happens once
        // the exchange with the host JVM completes.
        waitFor(connecting::isFinishing, 30000);
        MainActivity main = (MainActivity) Screens.next();
        // Exactly one peer, the host itself, named "Host" by the other JVM. The foreign HomeNet
        // adds none.
        assertEquals(1, main.userList.size());
        assertEquals("127.0.0.1", main.userList.get(0).getIp());
        assertEquals("Host", main.userList.get(0).getAlias());
    }
}
