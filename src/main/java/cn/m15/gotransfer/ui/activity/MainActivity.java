/*
 * Main screen that gathers files and receivers and starts a send. The tabs fill
 * TransferFileManager, and refreshSelection sums its files for the summary. refreshUsers rebuilds
 * userList and the parallel selected array from IpMsgEngine's peers; it runs on resume, and a
 * timer created there first fires after 3 s, then every 3 s, until pause. The send button passes
 * the chosen files and receivers to GoTransferService. A storage broadcast receiver reloads the
 * media and file tabs, and a guide_over intent ends the first-run walkthrough.
 */
package cn.m15.gotransfer.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.GoTransferService;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.ui.fragment.AppsChooserFragment;
import cn.m15.gotransfer.ui.fragment.PictureListFragment;
import cn.m15.gotransfer.ui.fragment.FileChooserFragment;
import cn.m15.gotransfer.ui.fragment.MediaListFragment;
import cn.m15.gotransfer.ui.fragment.dialog.NameEditDialog;
import cn.m15.gotransfer.ui.fragment.dialog.OnTextConfirmedListener;
import cn.m15.gotransfer.ui.widget.CustomViewPager;
import cn.m15.gotransfer.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import unnamed.AppConfig;
import unnamed.WifiApManager;

/**
 * The main screen: four picker tabs (apps, pictures, music and video, files), a send bar with the
 * selection summary, the receivers (the peers on the current connection, each toggled by a tap)
 * and a grid of the ways to connect or share.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnTextConfirmedListener {

    CustomViewPager pagerView;
    MainPagerAdapter pagerAdapter;
    /**
     * The full-screen shade behind the guide; it is dismissed in onDestroy so its window is not
     * left showing.
     */
    Dialog guideShade;
    /**
     * Whether the receiver at the same position of userList gets the files.
     */
    boolean[] selected;
    /**
     * The same list object the adapter was built with, so refreshUsers changes it in place rather
     * than replacing it.
     */
    ArrayList<TUser> userList;
    SessionState sessionState;
    private UserListAdapter userAdapter;
    private TextView summaryText;
    private SDCardMountReceiver sdCardReceiver;
    /**
     * A new Timer is made each time in onResume and cancelled and cleared in onPause, since a
     * cancelled Timer cannot be scheduled again.
     */
    private Timer refreshTimer;
    /**
     * The select-all state of the apps tab (0) and the pictures tab (1), each its own.
     */
    private final boolean[] selectAllChecked = new boolean[2];

    /**
     * The connection state the refresh timer checks (2 = connected, either joined to a hotspot or
     * hosting one with a peer possible) and how often it has asked for the peers again.
     */
    static class SessionState {
        int retryCount;

        int getState() {
            WifiApManager manager = WifiApManager.getInstance();
            // Any state other than 2, in both the connect state and the hotspot state, gives 0.
            return manager.getConnectState() == 2 || manager.getHotspotState() == 2 ? 2 : 0;
        }
    }

    /**
     * Storage mounted or removed: the file and media tabs reload on the UI thread.
     */
    static class SDCardMountReceiver extends BroadcastReceiver {
        final MainActivity activity;
        /**
         * Created on the thread that builds the receiver, the main thread in onCreate, so the
         * posted refresh runs on the UI thread.
         */
        private final Handler handler = new Handler();

        SDCardMountReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast posts one refresh, so several mount events in a row queue
            // several reloads.
            handler.post(new SDCardMountRefreshRunnable(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pagerView = (CustomViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(this);
        pagerView.setAdapter(pagerAdapter);
        // All four tabs stay alive, so their selections and views survive tab switches.
        pagerView.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(pagerView);
        // The select-all item is offered on the apps and pictures tabs only.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Makes the menu rebuild so onPrepareOptionsMenu can show or hide select-all for
                // the new tab.
                supportInvalidateOptionsMenu();
            }
        });

        summaryText = (TextView) findViewById(R.id.selection_summary);
        findViewById(R.id.send_button).setOnClickListener(this);

        userList = new ArrayList<TUser>();
        // An empty array rather than null, so the first refreshUsers can index the old choices.
        selected = new boolean[0];
        userAdapter = new UserListAdapter(this, this, R.layout.user_item, userList);
        GridView receiverGrid = (GridView) findViewById(R.id.receiver_grid_view);
        receiverGrid.setAdapter(userAdapter);
        receiverGrid.setOnItemClickListener(new MainActivityGridItemClickListener(this));

        GridView shareGrid = (GridView) findViewById(R.id.share_grid_view);
        shareGrid.setAdapter(new ResourceIconArrayAdapter(this, R.layout.share_item,
                R.id.share_label, getResources().getStringArray(R.array.share_items)));
        shareGrid.setOnItemClickListener(this);

        sessionState = new SessionState();

        sdCardReceiver = new SDCardMountReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data URI; a filter without this scheme would not match
        // them.
        filter.addDataScheme("file");
        registerReceiver(sdCardReceiver, filter);

        onGuideIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onGuideIntent(intent);
    }

    /**
     * Back from the first-run guide ("guide_over"): the hints are gone and paging is free again.
     */
    private void onGuideIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("guide_over", false)) {
            hideShowcase();
            pagerView.setScrollable(true);
            pagerView.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens switch the file manager to database mode; the main screen uses the list.
        BaseActivity.updateDatabaseMode(this);
        // Refreshed at once, because the timer's first run comes only 3 s later.
        refreshUsers();
        refreshSelection();
        refreshTimer = new Timer();
        refreshTimer.schedule(new MainActivityRefreshTimerTask(this), 3000, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on onResume having created the timer before every onPause.
        refreshTimer.cancel();
        refreshTimer = null;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(sdCardReceiver);
        if (guideShade != null) {
            guideShade.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The selection changed in a tab: shows the number and total size of the chosen files.
     */
    public void refreshSelection() {
        TransferFileManager manager = TransferFileManager.getInstance();
        long size = 0;
        for (TransferFile file : manager.getFiles()) {
            size += file.size;
        }
        summaryText.setText(getString(R.string.selection_summary, manager.size(),
                Formatter.formatFileSize(this, size)));
    }

    /**
     * Reloads the receivers from the peers the engine knows. Receivers already listed keep their
     * choice; new ones start chosen.
     */
    public void refreshUsers() {
        // The old list and choices are copied first, because userList is cleared below.
        ArrayList<TUser> oldUsers = new ArrayList<TUser>(userList);
        boolean[] oldSelected = selected;
        Map users = IpMsgEngine.getInstance().getUsers();
        userList.clear();
        if (users != null) {
            for (Object user : users.values()) {
                userList.add((TUser) user);
            }
        }
        selected = new boolean[userList.size()];
        for (int i = 0; i < selected.length; i++) {
            int old = oldUsers.indexOf(userList.get(i));
            // Example: old [A, B] with choices [true, false] and new peers [B, C]: B is at old
            // index 1, so false; C is not found, so true. The length check guards against an old
            // array shorter than the old list.
            selected[i] = old < 0 || old >= oldSelected.length || oldSelected[old];
        }
        if (!userList.isEmpty()) {
            // retryCount goes back to 0 only when at least one peer is known.
            sessionState.retryCount = 0;
        }
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Storage was mounted or removed: the music and video tab and the file tab load again.
     */
    void onStorageChanged() {
        // Tags come from the adapter. A fragment that does not exist yet or has no view is
        // skipped, because it loads fresh when it is created.
        Fragment media = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(2));
        if (media instanceof MediaListFragment && media.getView() != null) {
            ((MediaListFragment) media).resetLoaders();
        }
        Fragment files = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(3));
        if (files instanceof FileChooserFragment && files.getView() != null) {
            ((FileChooserFragment) files).showLoading();
        }
    }

    /**
     * First run: explains the apps tab. Paging is locked until the user picks "show me", which
     * points at the share grid, or "skip".
     */
    public void showAppsGuide() {
        // A guide already showing is not stacked again.
        if (guideShade != null && guideShade.isShowing()) {
            return;
        }
        pagerView.setScrollable(false);
        guideShade = new Dialog(this, R.style.dialog_guide_Style);
        guideShade.setContentView(R.layout.main_guide_shade);
        // Back cannot dismiss the shade. The guide dialog's own key listener and buttons end the
        // walkthrough.
        guideShade.setCancelable(false);
        guideShade.show();
        // The shade covers the whole screen behind the guide.
        guideShade.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        Dialog dialog = new Dialog(this, R.style.dialog_guide_Style);
        dialog.setContentView(R.layout.main_guide_dialog);
        dialog.setOnKeyListener(new MainActivityKeyListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.guide_share_button).setOnClickListener(
                new MainActivityShareDialogListener(this, dialog));
        dialog.findViewById(R.id.guide_cancel_button).setOnClickListener(
                new MainActivityCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Send: the chosen files go to every chosen receiver through GoTransferService (type 0).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_button) {
            ArrayList<TransferFile> files = TransferFileManager.getInstance().getFiles();
            if (files.isEmpty()) {
                Toast.makeText(this, R.string.no_files_selected, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<TUser> users = new ArrayList<TUser>();
            // Bounded by both lengths, so a mismatch between userList and selected cannot overrun
            // either.
            for (int i = 0; i < userList.size() && i < selected.length; i++) {
                if (selected[i]) {
                    users.add(userList.get(i));
                }
            }
            if (users.isEmpty()) {
                // All three must hold: no peers at all, first run or upgrade, and a first file of
                // type 4. Otherwise the plain connect or the no-receivers message follows.
                if (userList.isEmpty() && GoTransferApplication.getInstance().isFirstOrUpgraded
                        && files.get(0).fileType == 4) {
                    // First run (the apps tab's hint points at this button): the guided send of
                    // an app, whose APK the guide reads. Any other selection connects a friend.
                    startActivity(new Intent(this, GuideCreateConnectionActivity.class));
                    return;
                }
                if (userList.isEmpty()) {
                    // No one to send to yet: connect to a friend first.
                    startActivity(new Intent(this, ConnectFriendsActivity.class));
                } else {
                    Toast.makeText(this, R.string.no_receivers_selected, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            Intent intent = new Intent(this, GoTransferService.class);
            // type 0 marks this as a plain send to the listed users.
            intent.putExtra("type", 0);
            intent.putParcelableArrayListExtra("cn.m15.gotransfer.USERS", users);
            intent.putParcelableArrayListExtra("cn.m15.gotransfer.FILES", files);
            startService(intent);
        }
    }

    /**
     * The share grid: send to a phone, send to a PC, sync two phones, invite friends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideShowcase();
        pagerView.setScrollable(true);
        // Positions follow the order of the share_items array; any position past 2 opens the
        // invite screen.
        switch (position) {
            case 0:
                startActivity(new Intent(this, ConnectFriendsActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, ConnectPcActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, SyncConnectFriendActivity.class));
                break;
            default:
                startActivity(new Intent(this, InviteFriendsActivity.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem selectAll = menu.findItem(R.id.menu_select_all);
        // Select-all appears only on tabs 0 and 1, matching the two entries of selectAllChecked.
        selectAll.setVisible(pagerView.getCurrentItem() < 2);
        if (selectAll.isVisible()) {
            selectAll.setChecked(selectAllChecked[pagerView.getCurrentItem()]);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The nickname dialog's confirmed text becomes the user name.
     */
    @Override
    public void onTextConfirmed(String text) {
        AppConfig.getInstance().setUserName(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_select_all) {
            // Checked selects every item of the tab, unchecked clears them; each tab keeps its own.
            int tab = pagerView.getCurrentItem();
            // The tab's stored state flips first, then the page gets the item and the new checked
            // value.
            selectAllChecked[tab] = !selectAllChecked[tab];
            item.setChecked(selectAllChecked[tab]);
            Fragment page = getSupportFragmentManager().findFragmentByTag(
                    pagerAdapter.getFragmentTag(pagerView.getCurrentItem()));
            if (page instanceof AppsChooserFragment) {
                ((AppsChooserFragment) page).sendApps(item, item.isChecked());
            } else if (page instanceof PictureListFragment) {
                ((PictureListFragment) page).sendAll(item, item.isChecked());
            }
            return true;
        } else if (id == R.id.menu_nickname) {
            new NameEditDialog().setTexts(getString(R.string.menu_nickname), null,
                    getString(android.R.string.ok), getString(android.R.string.cancel))
                    .show(this, "dialog_edit_name");
            return true;
        } else if (id == R.id.menu_transfers) {
            startActivity(new Intent(this, ConversationActivity.class));
            return true;
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        // Items not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }
}
