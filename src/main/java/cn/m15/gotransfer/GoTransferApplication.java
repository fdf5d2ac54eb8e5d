/*
 * Sets up process-wide state when the app starts. attachBaseContext passes a two-process config
 * and the base context to com.jiubang.commerce.daemon classes. onCreate then initialises
 * AppConfig, publishes the singleton, reads the user agent, sends a screen view when Play services
 * are usable, and records whether this launch is the first or the first after an upgrade. Steps in
 * onCreate read fields set by earlier steps, so their order matters. Analytics trackers are built
 * lazily, one per TrackerType, and cached for the life of the process.
 */
package cn.m15.gotransfer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.m15.gotransfer.daemon.DaemonHelperReceiver;
import cn.m15.gotransfer.daemon.DaemonHelperService;
import cn.m15.gotransfer.daemon.DaemonReceiver;
import cn.m15.gotransfer.utils.TransferStatistics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jiubang.commerce.daemon.BootCompleteReceiver;
import com.jiubang.commerce.daemon.j;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.LogUtil;
import unnamed.TransferEventCallback;
import unnamed.UbRecorder;
import unnamed.WifiApManager;

public class GoTransferApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static GoTransferApplication instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public static int launchCount = 0;

    /**
     * 每次程序启动，是否是第一次运行或版本升级后第一次运行。
     */
    public boolean isFirstOrUpgraded;
    private String userAgent = "1000";
    private HashMap trackers = new HashMap();

    public synchronized static GoTransferApplication getInstance() {
        return instance;
    }

    /**
     * An empty versionName becomes "9.9.9"; a failed lookup is logged and returns an empty string.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (TextUtils.isEmpty(versionName)) versionName = "9.9.9";
        } catch (Exception e) {
            Log.e("versionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Pairs the main process with the ":daemon" process, each named together with a service class
     * and a receiver class.
     */
    private com.jiubang.commerce.daemon.b buildDaemonConfig() {
        com.jiubang.commerce.daemon.c configMain = new com.jiubang.commerce.daemon.c("cn.m15.gotransfer",
                GoTransferService.class.getCanonicalName(), DaemonReceiver.class.getCanonicalName());
        com.jiubang.commerce.daemon.c configDaemon = new com.jiubang.commerce.daemon.c("cn.m15.gotransfer:daemon",
                DaemonHelperService.class.getCanonicalName(), DaemonHelperReceiver.class.getCanonicalName());
        return new com.jiubang.commerce.daemon.b(configMain, configDaemon);
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so instance, prefs and AppConfig are not yet set up when these
        // calls run.
        super.attachBaseContext(base);
        j.a(this, BootCompleteReceiver.class.getName());
        com.jiubang.commerce.daemon.a.a().b();
        com.jiubang.commerce.daemon.a.a().a(buildDaemonConfig());
        com.jiubang.commerce.daemon.a.a().a(base);
    }

    /**
     * Reads the USER_AGENT value from the application meta-data.
     */
    private void loadUserAgent() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // If meta-data exists but has no USER_AGENT entry, Bundle.getInt returns 0, so the
            // value becomes "0" rather than the fallback.
            this.userAgent = String.valueOf(info.metaData.getInt("USER_AGENT"));
        } catch (PackageManager.NameNotFoundException | ClassCastException e) {
            this.userAgent = "1000";
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no "isFirst" flag is stored, or when the current version name is after the
     * stored "newVersion", compared part by part as numbers (a longer part is the larger). For
     * example, "1.10.0" against a stored "1.9.0" gives true. With nothing stored, the default
     * equals the current name, so cmp is 0.
     */
    private boolean checkFirstRun() {
        boolean ret = prefs.getBoolean("isFirst", true);
        String currentVersion = getVersionName(this);
        String[] cur = currentVersion.split("\\."), saved = prefs.getString("newVersion", currentVersion).split("\\.");
        int cmp = 0;
        // Equal-length parts compare as strings, which for digit-only parts matches numeric order;
        // the loop stops at the first differing part.
        for (int i = 0; cmp == 0 && i < Math.min(cur.length, saved.length); i++) {
            cmp = cur[i].length() != saved[i].length() ? cur[i].length() - saved[i].length() : cur[i].compareTo(saved[i]);
        }
        // With all shared parts equal, more parts means later: current "2.1" against saved "2.1.3"
        // gives 2 - 3 = -1, so no upgrade.
        cmp = cmp != 0 ? cmp : cur.length - saved.length;
        // A downgrade (cmp < 0) never counts, and newVersion is then not rewritten, so the higher
        // saved version stays the reference.
        ret = ret | (cmp > 0);
        if (ret) {
            prefsEditor.putBoolean("isFirst", false);
            prefsEditor.putString("newVersion", currentVersion);
        }
        prefsEditor.commit();
        return ret;
    }

    /**
     * Synchronized so only one tracker is built per type even with concurrent callers; each gets
     * logger level 0 and advertising-id collection, and the final branch serves ECOMMERCE_TRACKER.
     */
    synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker t;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-X");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);
        }
        return (Tracker) trackers.get(trackerId);
    }

    public void trackAppScreen() {
        Tracker t = getTracker(TrackerType.APP_TRACKER);
        t.setScreenName("/ApplicationScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        LogUtil.setEnabled(false);

        AppConfig settings = AppConfig.getInstance();
        settings.init(context);
        settings.setFlag(true);
        settings.appName = context.getResources().getString(R.string.app_name);

        instance = this;
        // Must run before UbRecorder.init below, which receives userAgent.
        loadUserAgent();

        MobclickAgent.setDebugMode(false);
        WifiApManager.getInstance().reset();

        // 0 is ConnectionResult.SUCCESS; without it no tracker is created and no screen view is
        // sent.
        int hasGms = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (hasGms == 0) {
            trackAppScreen();
        }

        TransferEventCallback.setInstance(TransferStatistics.getStatistics());
        // prefs and prefsEditor must exist before checkFirstRun uses them; isFirstOrUpgraded stays
        // false until it returns.
        prefs = getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isFirstOrUpgraded = checkFirstRun();
        UbRecorder.init(getApplicationContext(), "200",
                "1.0.2", userAgent);
    }
}
