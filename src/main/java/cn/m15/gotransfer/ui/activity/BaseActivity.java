/*
 * Common base for the app's screens. Each instance sets up the action bar with an up arrow and
 * registers its own receive-file broadcast receiver for its lifetime. AppConfig.activityCount is
 * shared across all instances: FileUtils.init runs when the first one is created and again when
 * the last one is destroyed, and the service-running flag is also cleared then. Pause and resume
 * are forwarded to two analytics recorders, and helpers show or hide a showcase tutorial overlay.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import cn.m15.gotransfer.GoTransferService;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.EntityRefresher;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.ui.fragment.dialog.CommonDialogFragment;
import cn.m15.gotransfer.ui.fragment.dialog.OnDialogResultListener;
import cn.m15.gotransfer.utils.FileUtils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.umeng.analytics.MobclickAgent;

import unnamed.AppConfig;
import unnamed.UbRecorder;
import unnamed.ViewPointSource;
import unnamed.WifiApManager;

public class BaseActivity extends ActionBarActivity implements OnDialogResultListener {

    protected ActionBar         actionBar;
    protected WifiApManager     connectionManager;
    private ReceiveFileReceiver receiveFileReceiver;
    private IntentFilter        receiveFileFilter;
    public ShowcaseView         showcaseView;

    /**
     * Database mode is turned on for every activity except MainActivity. The method is static so
     * any FragmentActivity can call it.
     */
    public static void updateDatabaseMode(FragmentActivity activity) {
        boolean mainActivity = activity instanceof MainActivity;
        TransferFileManager.getInstance().setDatabaseMode(!mainActivity);
    }

    @Override
    public void onResult(CommonDialogFragment dialog, int eventCode, String eventData) {
        dialog.dismiss();
    }

    /**
     * Builds an overlay that points at viewPointSource, uses text as the title, and places
     * drawable pic according to the layout params built here.
     */
    public void showShowcase(String text, ViewPointSource viewPointSource, int pic) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_BOTTOM);
        lps.addRule(RelativeLayout.CENTER_VERTICAL);
        // The margin is 12 dp converted to pixels; for example, density 2.0 gives 24 px on every
        // side.
        int margin = (int) (getResources().getDisplayMetrics().density * 12);
        lps.setMargins(margin, margin, margin, margin);
        showcaseView = new ShowcaseView.Builder(this, true).setTarget(viewPointSource).setContentTitle(text)
                .setStyle(R.style.CustomShowcaseTheme).build();
        showcaseView.show();
        showcaseView.setImgPosition(lps, getResources().getDrawable(pic));
    }

    public void setServiceRunning(boolean value) {
        AppConfig.getInstance().setServiceRunning(value);
    }

    public void hideShowcase() {
        if (showcaseView != null) {
            showcaseView.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is static and shared, so only the first activity created in the process runs
        // FileUtils.init.
        if (AppConfig.activityCount == 0) {
            FileUtils.init();
        }
        // The count is raised after the check, so 0 means no BaseActivity is alive.
        AppConfig.activityCount++;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_titlebar));
        connectionManager = WifiApManager.getInstance();

        receiveFileReceiver = new ReceiveFileReceiver(this);
        receiveFileFilter = new IntentFilter("cn.m15.app.android.gotransfer.receivefile");
        // Every live BaseActivity registers its own receiver, so each one gets a matching
        // broadcast.
        registerReceiver(receiveFileReceiver, receiveFileFilter);
        IpMsgEngine.getInstance().addListener(TransferManager.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate. It must happen exactly once per
        // instance.
        unregisterReceiver(receiveFileReceiver);
        AppConfig.activityCount--;
        // When the last screen goes away, the service-running flag is cleared and FileUtils.init
        // runs again.
        if (AppConfig.activityCount == 0) {
            setServiceRunning(false);
            FileUtils.init();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The method returns true for every item, so menu handling ends here even for items it
        // does not handle.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These analytics calls are paired with the ones in onResume.
        MobclickAgent.onPause(this);
        UbRecorder.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        UbRecorder.onResume(this);
    }

    public static class ReceiveFileReceiver extends BroadcastReceiver {

        /**
         * The receiver keeps the activity that registered it; the sync-receive branch depends on
         * this reference.
         */
        final BaseActivity activity;

        public ReceiveFileReceiver(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.m15.app.android.gotransfer.receivefile")) {
                boolean isSync = intent.getBooleanExtra("isSync", false);
                boolean isSend = intent.getBooleanExtra("isSend", false);
                // There are three routes. Sync plus send opens SyncConversationActivity from any
                // screen. Sync plus receive acts only when the registering activity is a
                // ConnectingActivity. Anything that is not sync refreshes entities, starts the
                // service and opens the conversation.
                if (isSync) {
                    if (isSend) {
                        Intent receiveIntent = new Intent(context, SyncConversationActivity.class);
                        receiveIntent.putExtra("isSync", isSync);
                        receiveIntent.putExtra("isSend", isSend);
                        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP brings
                        // an existing instance to the front and removes the screens above it.
                        receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        receiveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(receiveIntent);
                    } else {
                        // The registering activity, not the context: Android hands the
                        // activity as the context, a host such as Robolectric its base context.
                        if (activity instanceof ConnectingActivity) {
                            // packetNo is 0 when the extra is missing.
                            long packetNo = intent.getLongExtra("packetNo", 0);
                            Intent receiveIntent = new Intent(activity, SyncConversationActivity.class);
                            receiveIntent.putExtra("packetNo", packetNo);
                            receiveIntent.putExtra("ip", intent.getStringExtra("ip"));
                            receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            receiveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(receiveIntent);
                            // The connecting screen is closed once the sync conversation has been
                            // launched.
                            activity.finish();
                        }
                    }
                } else {
                    EntityRefresher.getInstance().refresh(context);
                    Intent serviceIntent = new Intent(context, GoTransferService.class);
                    serviceIntent.putExtra("type", 1);
                    // The service is started with type 1 through the owning activity, after the
                    // entity refresh and before the conversation screen opens.
                    activity.startService(serviceIntent);

                    Intent receiveIntent = new Intent(context, ConversationActivity.class);
                    receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    receiveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(receiveIntent);
                }
            }
        }
    }
}
