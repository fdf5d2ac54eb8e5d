/*
 * Wraps the platform WifiManager for hotspot work. It builds and decodes the app's SSID names, and
 * drives setWifiApEnabled, getWifiApState and getWifiApConfiguration through reflection. One
 * lazily made instance holds the WifiManager, a multicast lock and whether Wi-Fi was on when it
 * was made; enableAp(false) uses that flag. Reflection failures are logged and turned into false,
 * FAILED, null or an empty SSID rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WifiApHelper {

    private static WifiApHelper instance;

    /**
     * Synchronized so concurrent first callers share one instance; the constructor needs AppConfig
     * to hold a context already.
     */
    public static synchronized WifiApHelper getInstance() {
        if (instance == null) {
            instance = new WifiApHelper();
        }
        return instance;
    }

    private WifiApHelper() {
        AppConfig mAppConfig = AppConfig.getInstance();
        Context ctx = mAppConfig.getContext();
        wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // Captured once, when the instance is made, not at each enableAp call.
        wifiWasEnabled = wifiManager.isWifiEnabled();
        multicastLock = wifiManager.createMulticastLock(ctx.getPackageName());
    }

    public final WifiManager wifiManager;
    private boolean wifiWasEnabled = true;
    public final WifiManager.MulticastLock multicastLock;

    
    /**
     * 解码ssid
     */
    public static String decodeSsid(String ssid) {
    	// Example: "_GO_Room1" gives "Room1". With prefix P, an SSID of P plus Base64 text is
    	// decoded and trimmed, dropping the spaces encodeSsid padded in. Any other SSID, or a bare
    	// prefix, yields an empty result.
    	String result = "";
    	if(ssid.startsWith("_GO_")){
    		result = ssid.substring("_GO_".length());
    	}else{
    		AppConfig appConfig = AppConfig.getInstance();
			final String prefix = appConfig.ssidPrefix;
			if(ssid.startsWith(prefix)) {
    			String base64 = ssid.substring(prefix.length());
	            if(!TextUtils.isEmpty(base64)){
	            	byte[] decode = Base64.decode(base64, Base64.DEFAULT);
	            	result = new String(decode).trim();
	            }
    		}
        }
        return result;
    }

    /**
	 * 判断是否是自己的ssid，若是返回true因为所有的热点都用"_GO_","GT_"开头
	 * @return
	 */ 
    public static boolean isOwnSsid(String ssid) {
    	// Matching is by substring anywhere in the name, not by prefix. With Base64 SSIDs and the
    	// CI_ prefix only CI_ counts; in every other setup GT_ or _GO_ does.
    	AppConfig appConfig = AppConfig.getInstance();
    	// The prefix is compared with equals, as == holds only for the interned literal.
    	if(appConfig.useBase64Ssid && "CI_".equals(appConfig.ssidPrefix)){
    		return ssid.contains("CI_");
    	}
        return (ssid.contains("GT_")
                || ssid.contains("_GO_"));
    }

    /**
     * 生成Ssid
     */
    public static String encodeSsid() {
    	String result;
		AppConfig appConfig = AppConfig.getInstance();
		String mSSID = appConfig.ssidName;
    	if(appConfig.useBase64Ssid){
    		String prefix = appConfig.ssidPrefix;
    		// 用空格补齐到3字节的倍数，使Base64结果不带'='
    	    int mRest = mSSID.getBytes().length % 3;
    	    // Example: a 4-byte name has rest 1, so count 2; the two-space string is cut to 2
    	    // spaces, giving 6 bytes and 8 Base64 characters with no '='.
    	    int mCount = (mRest == 0) ? 0 : (3- mRest);
    	    if(mCount != 0){
    	    	String space = "  ";
    	    	mSSID = new StringBuilder(mSSID).append(space.substring(space.length() - mCount)).toString();
    	    }
    		String base64 = Base64.encodeToString(mSSID.getBytes(), Base64.DEFAULT);
        	result = prefix + base64;
    	}else{
    		String prefix = "_GO_";
    		result = prefix + mSSID;
    	}
        // Base64.DEFAULT ends its output with a line break, which this trim removes; in the _GO_
        // branch it drops trailing spaces of the name.
        return result.trim();
    }
    
    /**
     * On builds whose WifiConfiguration has an mWifiApProfile field, SSID, security type and key
     * are copied into it. An empty or unset key gives "open". Any reflection failure is only
     * printed.
     */
    public void injectApProfile(WifiConfiguration config) {
        try {
            Class configCls = WifiConfiguration.class;
            Field field = configCls.getDeclaredField("mWifiApProfile");
            field.setAccessible(true);
            Object mWifiApProfile = field.get(config);
            field.setAccessible(false);
            if (mWifiApProfile != null) {
                Class mWifiApProfileCls = mWifiApProfile.getClass();
                field = mWifiApProfileCls.getDeclaredField("SSID");
                field.setAccessible(true);
                field.set(mWifiApProfile, config.SSID);
                field.setAccessible(false);
                field = mWifiApProfileCls.getDeclaredField("secureType");
                field.setAccessible(true);
                String secureType = "wpa2-psk";
                if (TextUtils.isEmpty(config.preSharedKey)) {
                    secureType = "open";
                }
                field.set(mWifiApProfile, secureType);
                field.setAccessible(false);
                field = mWifiApProfileCls.getDeclaredField("key");
                field.setAccessible(true);
                field.set(mWifiApProfile, config.preSharedKey);
                field.setAccessible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches ConnectivityManager's setMobileDataEnabled by reflection; if the method is missing
     * or the call throws, the stack trace is printed and the method returns normally.
     */
    public void setMobileDataEnabled(boolean dataEnabled) {
        try {
            AppConfig appConfig = AppConfig.getInstance();
            Context ctx = appConfig.getContext();
            Method method;
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            Class cmCls = cm.getClass();
            method = cmCls.getMethod("setMobileDataEnabled", boolean.class);
            method.invoke(cm, dataEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switching the AP on first turns station Wi-Fi off. Where mWifiApProfile exists, the config
     * is copied there before the reflective setWifiApEnabled call, whose boolean is returned; any
     * exception is logged and gives false.
     */
    public boolean setApEnabled(WifiConfiguration config, boolean enabled) {
        boolean result = false;
        try {
            if (enabled) {
                wifiManager.setWifiEnabled(false);
            }
            if (hasApProfileField()) {
                injectApProfile(config);
            }
            Method method = wifiManager.getClass()
                                .getMethod("setWifiApEnabled", 
                                    WifiConfiguration.class, boolean.class);
            result = ((Boolean) method.invoke(wifiManager, config, enabled)).booleanValue();
        } catch (Exception e) {
            Log.e(getClass().toString(), "", e);
        }
        return result;
    }

    public WifiApState getApState()  {
        Method method;
        WifiApState state = WifiApState.WIFI_AP_STATE_FAILED;
        try {
            method = wifiManager.getClass().getMethod("getWifiApState");
            // The raw number is reduced modulo 5 and used as an index into WifiApState's
            // declaration order, DISABLING 0 to FAILED 4; e.g. 3 and 8 both give ENABLED. Any
            // failure leaves FAILED.
            int rawState = ((Integer) method.invoke(wifiManager)).intValue();
            state = WifiApState.class.getEnumConstants()[rawState % 5];
        } catch (Exception e) {
            Log.e(getClass().toString(), "", e);
        }
        return state;
    }

    public boolean enableAp(boolean enabled) {
        // Open network: key management NONE and no preSharedKey, so injectApProfile writes secure
        // type open; the SSID is the encoded app name.
        WifiConfiguration netconfig = new WifiConfiguration();
        netconfig.allowedAuthAlgorithms.clear();
        netconfig.allowedGroupCiphers.clear();
        netconfig.allowedKeyManagement.clear();
        netconfig.allowedPairwiseCiphers.clear();
        netconfig.allowedProtocols.clear();
        netconfig.SSID = encodeSsid();
        netconfig.priority = 143;
        netconfig.wepTxKeyIndex = 0;
        netconfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        if (enabled) {
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.prepareWifi(wifiManager);
        }
        boolean result = true;
        // A running AP is switched off first, so enabling restarts it with this config; if that
        // off call returns false, no enable is tried and false is returned.
        if (isApEnabled()) {
            result = setApEnabled(netconfig, false);
        }
        if (enabled && result) {
            result = setApEnabled(netconfig, true);
        }
        // On disable, Wi-Fi is turned back on only if it was on when this helper was made and is
        // off now.
        if (enabled == false && wifiWasEnabled) {
            if (wifiManager.isWifiEnabled() == false) {
                wifiManager.setWifiEnabled(true);
            }
        }
        return result;
    }

    public boolean isApEnabled() {
        // Any other state, including ENABLING and the FAILED given on reflection errors, counts as
        // off.
        return getApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }

    public WifiConfiguration getApConfig() {
        WifiConfiguration configuration = null;
        try {
            Method method = wifiManager.getClass()
                                .getMethod("getWifiApConfiguration");
            configuration = (WifiConfiguration)
                                method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e(getClass().toString(), "", e);
        }
        return configuration;
    }

    public boolean hasApProfileField() {
        boolean result = true;
        try {
            // getDeclaredField never returns null, so the result is true exactly when the field
            // exists.
            result = WifiConfiguration.class.getDeclaredField("mWifiApProfile") != null;
        } catch (NoSuchFieldException e) {
            result = false;
        }
        return result;
    }

    /**
     * With the mWifiApProfile field the SSID comes from that profile, else from the AP config's
     * SSID. A missing config, missing profile, null profile SSID or reflection error gives an
     * empty string.
     */
    public String getApSsid() {
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        WifiConfiguration wifiConfig = wifiHelper.getApConfig();
        String ssid;
        if (wifiConfig != null) {
            ssid = "";
            if (hasApProfileField()) {
                try {
                    Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                    field.setAccessible(true);
                    Object mWifiApProfile = field.get(wifiConfig);
                    field.setAccessible(false);
                    if (mWifiApProfile != null) {
                        Class mWifiApProfileCls = mWifiApProfile.getClass();
                        field = mWifiApProfileCls.getDeclaredField("SSID");
                        ssid = (String) field.get(mWifiApProfile);
                        if (ssid == null) ssid = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ssid = wifiConfig.SSID;
            }
        } else {
            ssid = "";
        }
        return ssid;
    }

    /**
     * True when the stored hotspot config names one of the app's SSIDs, whether or not the AP is
     * running.
     */
    public boolean isOwnApActive() {
        return isOwnSsid(getApSsid());
    }

    /**
     * Returns the current connection's dotted IPv4 address and SSID, or null when there is no
     * info, the address is 0 or the SSID is null.
     */
    public String[] getIpAndSsid() {
        WifiInfo info = this.wifiManager.getConnectionInfo();
        if (info != null) {
            int ip = info.getIpAddress();
            String ssid = info.getSSID();
            if (ip != 0 && ssid != null) {
                if (ssid.contains("\"")) {
                    // Any quote in the SSID makes it drop the first and last characters, removing
                    // the quotes the platform wraps around names.
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                // The int holds the address low byte first: e.g. 0x0100A8C0 gives 192.168.0.1.
                return new String[]{( ip & 255) + "." 
                        + (ip >> 8 & 255) + "." 
                        + (ip >> 16 & 255) + "." 
                        + (ip >> 24 & 255), ssid};
            }
        }
        return null;
    }

}
