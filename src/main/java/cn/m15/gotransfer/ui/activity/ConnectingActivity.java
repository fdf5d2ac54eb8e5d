/*
 * Joins a friend's hotspot named in the intent extras and waits for the friend to appear as a
 * peer. onCreate registers this screen with the connection manager and the packet engine, starts
 * the connection, and posts a 60-second timeout. A non-empty peer map either marks sync mode as
 * connected or opens the main screen. A disconnect or timeout cancels the timer, shows a toast and
 * routes to the sync friend screen or to main. onDestroy removes every listener and may set the
 * service-running flag.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngineListener;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import unnamed.AppConfig;
import unnamed.ConnectionListener;
import unnamed.DisconnectListener;

/**
 * 连接中页面
 */
public class ConnectingActivity extends BaseActivity implements IpMsgEngineListener, ConnectionListener, DisconnectListener {

    private ImageView   progressImage;
    private TextView    nameView;
    private TextView    statusView;
    private TextView    messageView;
    /**
     * Set from the isSync extra. It chooses the title, how peers are handled and where the screen
     * goes on failure.
     */
    private boolean     syncMode;
    private Handler     timeoutHandler;
    /**
     * Created along with the activity. It is posted in onCreate and removed on success,
     * disconnect, abort and destroy.
     */
    private Runnable    timeoutTask = new ConnectTimeoutRunnable(this);
    AnimationDrawable   progressAnimation;
    /**
     * Set only when sync mode sees peers, so in non-sync mode onDisconnected always shows
     * connect_failed.
     */
    private boolean     connected;
    /**
     * Read in onDestroy to decide, in sync mode, whether to set the service-running flag.
     */
    private boolean     backPressed;

    @Override
    public void onConnecting() {
        // connect has asked for the network; the "connecting" text set in onCreate stays.
    }

    @Override
    public void onConnected() {
        // The phone is now on the friend's hotspot: the packet engine starts again on this
        // network, and the friend then arrives through onPeersChanged.
        IpMsgEngine.getInstance().reset();
    }

    /**
     * Runs when the attempt has not finished after 60 s: it is given up like a lost connection,
     * after leaving the friend's network and restoring Wi-Fi.
     */
    void onConnectTimeout() {
        connectionManager.reset();
        onDisconnected();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPeersChanged(Map peers) {
        // A null or empty map is ignored. Sync mode stays on this screen showing success; non-sync
        // mode leaves at once.
        if (peers != null && peers.size() > 0) {
            if (syncMode) {
                // Cancelling the timeout stops a later timeout from reporting a failed connection
                // after success.
                timeoutHandler.removeCallbacks(timeoutTask);
                String apSsid = getIntent().getStringExtra("connectName");
                messageView.setText(getString(R.string.connect_success, apSsid));
                connected = true;
            } else {
                openMain();
            }
        }
    }

    @Override
    public void onDisconnected() {
        // The timer is cancelled here as well, because onConnectTimeout also ends here.
        timeoutHandler.removeCallbacks(timeoutTask);
        // For example, in sync mode after peers appeared the toast reads disconnected; before that
        // it reads connect_failed.
        if (connected) {
            Toast.makeText(this, R.string.disconnected, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
        }

        if (syncMode) {
            openSyncConnectFriend();
        } else {
            openMain();
        }
    }

    @Override
    public void onAborted() {
        // An abort cancels the timeout and restarts the engine but leaves this screen open.
        timeoutHandler.removeCallbacks(timeoutTask);
        IpMsgEngine.getInstance().reset();
    }

    /**
     * 打开同步页面
     */
    public void openSyncConnectFriend() {
        Intent i = new Intent(this, SyncConnectFriendActivity.class);
        // CLEAR_TOP returns to an existing instance; finish() then removes this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * 打开主页
     */
    public void openMain() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);

        syncMode = getIntent().getBooleanExtra("isSync", false);
        if (syncMode) {
            actionBar.setTitle(R.string.sync);
        } else {
            actionBar.setTitle(R.string.title_connecting);
        }

        timeoutHandler = new Handler();
        progressImage = (ImageView) findViewById(R.id.progress);
        nameView = (TextView) findViewById(R.id.connecting_name);
        statusView = (TextView) findViewById(R.id.status);
        messageView = (TextView) findViewById(R.id.message);

        String connectName = getIntent().getStringExtra("connectName");
        nameView.setText(connectName);
        statusView.setText(AppConfig.getInstance().userName);
        messageView.setText(getString(R.string.connecting, connectName));

        progressImage.setBackgroundResource(R.drawable.anim_connecting);
        progressAnimation = (AnimationDrawable) progressImage.getBackground();
        // Starting the animation is left to a posted runnable so that it runs after the view is
        // attached.
        progressImage.post(new ProgressAnimationRunnable(this));
        // Listeners are added before connect so that callbacks from the attempt are not missed.
        connectionManager.addConnectionListener(this);
        connectionManager.addDisconnectListener(this);
        IpMsgEngine.getInstance().addListener(this);
        // The connection uses the connectApSSID extra, while the display name comes from
        // connectName.
        connectionManager.connect(getIntent().getStringExtra("connectApSSID"));
        // 60 * 1000 ms gives a 60-second limit before onConnectTimeout runs.
        timeoutHandler.postDelayed(timeoutTask, 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        timeoutHandler.removeCallbacks(timeoutTask);
        IpMsgEngine.getInstance().removeListener(this);
        connectionManager.removeConnectionListener(this);
        connectionManager.removeDisconnectListener(this);
        // The flag is set when non-sync mode ends with connect state other than 2, or when sync
        // mode is left by the back button. A sync session that ends in another way leaves the flag
        // unchanged.
        if ((!syncMode && connectionManager.getConnectState() != 2) || (syncMode && backPressed)) {
            setServiceRunning(true);
        }
        super.onDestroy();
    }
}
