/*
 * Keeps one lazily created instance shared by the whole process. It holds settings that init loads
 * from two SharedPreferences files and that each setter writes back at once with commit. The
 * public fields mirror the stored values, so readers may use either a field or its getter. The
 * published-file map and the file-share server are guarded by the instance lock: addFile starts
 * the server on first use, and release clears the map and stops the server. A setter called before
 * init only changes memory, because context is still null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;

/**
 * Process-wide settings: the application context, the user's nickname and the SSID built from
 * it, the hotspot host address, and the files published for download by the built-in web server.
 * init must run (GoTransferApplication.onCreate) before the other members are used.
 */
public class AppConfig {

    /** Preferences holding the nickname, shared with NameEditDialog. */
    private static final String PREFS_NAME = "SelfName";
    private static final String KEY_USERNAME = "username";
    /** Preferences holding the other settings. */
    private static final String PREFS_SETTINGS = "AppConfig";
    private static final String KEY_HOST_ADDRESS = "host_address";
    /** Address of the phone hosting the hotspot, as the hotspot gives it to itself. */
    public static final String DEFAULT_HOST_ADDRESS = "192.168.43.1";
    private static final String KEY_FILE_SHARE_PORT = "file_share_port";
    /** Port of the server that publishes the files added with addFile. */
    public static final int DEFAULT_FILE_SHARE_PORT = 8888;
    private static final String KEY_WEB_PORT = "web_port";
    /** Port of the web server a PC or iPhone browser connects to (HttpServer). */
    public static final int DEFAULT_WEB_PORT = 9999;
    private static final String KEY_TRANSFER_PORT = "transfer_port";
    /** TCP port of the transfer engine (IpMsgEngine), the same on every phone. */
    public static final int DEFAULT_TRANSFER_PORT = 2425;

    /**
     * The instance is created on the first getInstance call, which is synchronized so that two
     * threads cannot create two instances.
     */
    private static AppConfig instance;

    /** Number of live BaseActivity instances. */
    public static int activityCount = 0;

    /** Run mode; 0 makes the transfer service release everything when it stops. */
    public static int mode = 0;

    private Context context;
    private boolean flag;
    private boolean serviceRunning;
    /** Whether Wi-Fi was on before the app first changed it; null when not recorded. */
    private Boolean wifiWasEnabled;
    /** Files published for download: name -> path. */
    private final HashMap sharedFiles = new HashMap();

    public String appName;
    /** Current nickname, also the name carried in the hotspot SSID. */
    public String userName;
    /** Nickname used while none was saved: the device model. */
    public String defaultUsername = Build.MODEL;
    /** Prefix of the app's Base64 SSIDs: "GT_" for transfers, "CI_" for sync. */
    public String ssidPrefix = "GT_";
    public boolean useBase64Ssid = true;
    /** Name encoded into the SSID of the hotspot this phone creates. */
    public String ssidName;
    /** Text ToastTask shows. */
    public String toastMessage;
    /** Address of the hotspot host (default 192.168.43.1); persisted. */
    public String hostAddress = DEFAULT_HOST_ADDRESS;
    /** Port of the file-share server (default 8888); persisted. */
    public int fileSharePort = DEFAULT_FILE_SHARE_PORT;
    /** Port of the browser web server (default 9999); persisted. */
    public int webPort = DEFAULT_WEB_PORT;
    /** Port of the transfer engine (default 2425); persisted. */
    public int transferPort = DEFAULT_TRANSFER_PORT;
    /** Serves the published files while there are any. */
    private FileShareServer fileShareServer;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Keeps the application context and loads the saved nickname and host address.
     */
    public void init(Context context) {
        // Holding the application context rather than an activity keeps a finished activity from
        // being retained. The given context is kept only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no saved nickname, defaultUsername is used and ssidName follows it. Nothing is
        // written back, so it stays a default until setUserName is called.
        userName = prefs.getString(KEY_USERNAME, defaultUsername);
        ssidName = userName;
        hostAddress = this.context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getString(KEY_HOST_ADDRESS, DEFAULT_HOST_ADDRESS);
        fileSharePort = this.context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt(KEY_FILE_SHARE_PORT, DEFAULT_FILE_SHARE_PORT);
        webPort = this.context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt(KEY_WEB_PORT, DEFAULT_WEB_PORT);
        transferPort = this.context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt(KEY_TRANSFER_PORT, DEFAULT_TRANSFER_PORT);
    }

    public Context getContext() {
        return context;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setServiceRunning(boolean running) {
        this.serviceRunning = running;
    }

    /**
     * Saves the nickname (prefs "SelfName", key "username") and uses it for the SSID.
     */
    public void setUserName(String name) {
        userName = name;
        ssidName = name;
        // commit writes synchronously and blocks the calling thread until the write ends. Without
        // a context, only the fields change and the value is lost on restart.
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_USERNAME, name).commit();
        }
    }

    public String getHostAddress() {
        return hostAddress;
    }

    /** Sets and saves the hotspot host address. */
    public void setHostAddress(String address) {
        hostAddress = address;
        if (context != null) {
            context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_HOST_ADDRESS, address).commit();
        }
    }

    public int getFileSharePort() {
        return fileSharePort;
    }

    /** Sets and saves the file-share port; takes effect when the server next starts. */
    public void setFileSharePort(int port) {
        fileSharePort = port;
        if (context != null) {
            context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_FILE_SHARE_PORT, port).commit();
        }
    }

    public int getWebPort() {
        return webPort;
    }

    /** Sets and saves the browser web server's port; takes effect when the server next starts. */
    public void setWebPort(int port) {
        webPort = port;
        if (context != null) {
            context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_WEB_PORT, port).commit();
        }
    }

    public int getTransferPort() {
        return transferPort;
    }

    /** Sets and saves the transfer engine's port; takes effect when the engine next starts. */
    public void setTransferPort(int port) {
        transferPort = port;
        if (context != null) {
            context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_TRANSFER_PORT, port).commit();
        }
    }

    /** Records, once, whether Wi-Fi was on before the app changed it. */
    public void prepareWifi(WifiManager wifiManager) {
        // The null check makes only the first call count, so a later call, made after the app has
        // already toggled Wi-Fi, cannot overwrite the state recorded first.
        if (wifiWasEnabled == null) {
            wifiWasEnabled = wifiManager.isWifiEnabled();
        }
    }

    /** Whether Wi-Fi was on before the app changed it; null when not recorded. */
    public Boolean getWifiWasEnabled() {
        return wifiWasEnabled;
    }

    /**
     * Publishes a file for download under the given name, at http://host:fileSharePort/name; starts
     * the file-share server if it is not running.
     */
    public synchronized void addFile(String path, String name) {
        // A duplicate name replaces the path published earlier under that name.
        sharedFiles.put(name, path);
        // The server is created once and reused for later files. It is built with the host and
        // port that are current at that moment.
        if (fileShareServer == null) {
            fileShareServer = new FileShareServer(this, hostAddress, fileSharePort);
            try {
                fileShareServer.start();
            } catch (java.io.IOException e) {
                LogUtil.logError("FileShareServer", "start failed: " + e);
                // On failure the field is reset so the next addFile tries to start the server
                // again. The file stays in the map either way.
                fileShareServer = null;
            }
        }
    }

    /** Path of the file published under name, or null. */
    public synchronized String getFilePath(String name) {
        return (String) sharedFiles.get(name);
    }

    /** A copy of the published files, name -> path. */
    public synchronized HashMap getSharedFiles() {
        // Returning a copy lets callers iterate without holding the lock while addFile or release
        // change the map.
        return new HashMap(sharedFiles);
    }

    /** Withdraws the published files and stops the file-share server. */
    public synchronized void release() {
        // The map is cleared first, so getFilePath returns null for every name even before the
        // server stops.
        sharedFiles.clear();
        if (fileShareServer != null) {
            fileShareServer.stop();
            fileShareServer = null;
        }
    }

    /**
     * Teardown when the transfer service stops: withdraws the published files; with all, the
     * service flag is cleared too.
     */
    public void release(boolean all) {
        // release() takes the instance lock, but serviceRunning is then changed outside that lock.
        release();
        if (all) {
            serviceRunning = false;
        }
    }
}
