/*
 * Host side of a connection. onCreate reads sync mode and the sent files from the intent, sets the
 * SSID prefix, registers for hotspot state and starts the hotspot. onCreated starts a one-second
 * timer that leads to refreshUsers, which lays the engine's peers out on a circle in CreateApView.
 * Outside sync mode the start button moves to the main screen once a friend is selected. onDestroy
 * cancels the timer and unregisters the state listener.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.ui.widget.animation.CreateApView;
import cn.m15.gotransfer.utils.ApItemFactory;

import unnamed.AppConfig;
import unnamed.ApStateListener;
import unnamed.WifiApHelper;

/**
 * 创建连接页面: starts a hotspot named from the user's nickname and shows the friends that join it
 * around a circle. Outside sync mode the selected friends are taken to the main screen; in sync
 * mode (extra isSync, from SyncSelectActivity) tapping a friend sends the sync selection
 * (FileShareHelper.startSync).
 */
public class CreateConnectionActivity extends BaseActivity implements ApStateListener, View.OnClickListener {

    /**
     * Counts the ticks of the one-second peer refresh timer.
     */
    static class TimerState {
        int tickCount;
    }

    /**
     * Shared with the timer task through this activity; nothing in this class reads or writes
     * tickCount.
     */
    final TimerState timerState = new TimerState();
    private Timer timer;
    private CreateApView createApView;
    private Button actionButton;
    private TextView statusView;
    /**
     * Decoded once here; its width and height place every friend icon in refreshUsers.
     */
    private Bitmap peerIcon;
    private boolean syncMode;
    /**
     * The files a sync sends: SyncSelectActivity's send button passes them (extras
     * is_from_send_btn and transfer_file_list); FileShareHelper.startSync sends them.
     */
    public ArrayList<TransferFile> transferFiles;
    /**
     * The friends currently drawn, in the order of the icons.
     */
    private ArrayList users = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_connection);

        syncMode = getIntent().getBooleanExtra("isSync", false);
        // Without is_from_send_btn, transferFiles stays null.
        if (getIntent().getBooleanExtra("is_from_send_btn", false)) {
            transferFiles = getIntent().getParcelableArrayListExtra("transfer_file_list");
        }
        actionBar.setTitle(syncMode ? R.string.sync : R.string.create_connection_title);
        // The same prefixes JoinConnectionActivity scans for: CI_ for sync, GT_ otherwise.
        AppConfig.getInstance().ssidPrefix = syncMode ? "CI_" : "GT_";

        statusView = (TextView) findViewById(R.id.create_status);
        actionButton = (Button) findViewById(R.id.create_action);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(syncMode ? View.GONE : View.VISIBLE);
        peerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_unselected);

        // The view starts with no items; the button and mode are set on it before it is added to
        // the layout.
        createApView = new CreateApView(this, new ArrayList());
        createApView.actionButton = actionButton;
        createApView.syncMode = syncMode;
        ((FrameLayout) findViewById(R.id.create_container)).addView(createApView);

        connectionManager.addStateListener(this);
        setServiceRunning(true);
        connectionManager.startAp();
        IpMsgEngine.getInstance().reset();
    }

    @Override
    public void onStarting() {
        statusView.setText(R.string.ap_creating);
    }

    @Override
    public void onCreated() {
        statusView.setText(getString(R.string.ap_created, WifiApHelper.decodeSsid(WifiApHelper.encodeSsid())));
        // onCreated can arrive more than once; the null check keeps a single timer running.
        if (timer == null) {
            timer = new Timer();
            // First run at once, then every 1000 ms, on the Timer's own thread rather than the UI
            // thread.
            timer.schedule(new ConnectionTimerTask(this), 0, 1000);
        }
    }

    @Override
    public void onFailed() {
        statusView.setText(R.string.ap_create_failed);
        Toast.makeText(this, R.string.ap_create_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Redraws the friend icons when the engine's peer list has changed (each timer tick, through
     * FileShareHelper.onTimerTick).
     */
    public void refreshUsers() {
        Map peers = IpMsgEngine.getInstance().getUsers();
        ArrayList current = peers == null ? new ArrayList() : new ArrayList(peers.values());
        // A width of 0 means the view is not laid out yet. users is left unchanged then, so the
        // next tick still sees a difference and tries again.
        if (current.equals(users) || createApView.getWidth() == 0) {
            return;
        }
        users = current;
        // Any change to the peers rebuilds every icon, so earlier selections are dropped.
        createApView.selected.clear();
        if (current.size() == 0) {
            createApView.setItems(new ArrayList());
            return;
        }
        // Example: a view 720 wide and an icon 96 wide give centerX 360 - 48 = 312 and radius 360
        // - 96 = 264, which keeps icons inside the view.
        int centerX = createApView.getWidth() / 2 - peerIcon.getWidth() / 2;
        int centerY = createApView.getHeight() / 2 - peerIcon.getHeight() / 2;
        int radius = createApView.getWidth() / 2 - peerIcon.getWidth();
        createApView.setItems(ApItemFactory.buildItems(null, current, peerIcon, centerX, centerY, radius));
    }

    @Override
    public void onClick(View v) {
        // "Start": the selected friends are reached from the main screen's peer list.
        if (v.getId() == R.id.create_action && createApView.selected.size() > 0) {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing main screen and closes the screens stacked above
            // it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        connectionManager.removeStateListener(this);
        super.onDestroy();
    }
}
