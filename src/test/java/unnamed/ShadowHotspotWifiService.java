/*
 * Replaces the framework's system-service lookup. The Wi-Fi name gets a HotspotWifiManager built
 * lazily and cached in a static field; every other name goes through the reflector to the
 * framework's own method. Robolectric calls reset between tests, which drops the cached manager
 * and resets the parent registry, so each test builds a fresh one on its first lookup.
 */
package unnamed;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.os.Looper;
import android.os.ServiceManager;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSystemServiceRegistry;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.util.reflector.WithType;

/**
 * Where Robolectric provides the system services (registered in robolectric.properties, so for
 * every test and the README's start command): the Wi-Fi service is the stand-in
 * HotspotWifiManager, one per test like the device's one Wi-Fi, which declares the hidden hotspot
 * methods. All other services are Robolectric's own.
 */
@Implements(className = "android.app.SystemServiceRegistry", isInAndroidSdk = false)
public class ShadowHotspotWifiService extends ShadowSystemServiceRegistry {
    /**
     * Shared by every context in a test, so all callers see the same shadowed Wi-Fi state. It is
     * null until the first lookup after a reset.
     */
    private static HotspotWifiManager wifiManager;

    @Implementation
    protected static Object getSystemService(@ClassName("android.app.ContextImpl") Object context, String name) {
        if (!Context.WIFI_SERVICE.equals(name)) {
            // @Direct calls the framework's original method rather than this shadow, which avoids
            // recursing back into this method.
            return reflector(RegistryReflector.class).getSystemService(context, name);
        }
        // Locks on the class, so concurrent first lookups build only one manager.
        synchronized (ShadowHotspotWifiService.class) {
            if (wifiManager == null) {
                // Prefers the application context so the cached manager does not hold on to an
                // activity. It falls back to the given context when that has no application
                // context.
                Context app = ((Context) context).getApplicationContext();
                wifiManager = new HotspotWifiManager(app != null ? app : (Context) context,
                        IWifiManager.Stub.asInterface(ServiceManager.getService(Context.WIFI_SERVICE)),
                        Looper.getMainLooper());
            }
            return wifiManager;
        }
    }

    @Resetter
    public static void reset() {
        // Without this, the next test would reuse a manager bound to the previous test's
        // application.
        wifiManager = null;
        ShadowSystemServiceRegistry.reset();
    }

    @ForType(className = "android.app.SystemServiceRegistry")
    interface RegistryReflector {
        @Static
        @Direct
        Object getSystemService(@WithType("android.app.ContextImpl") Object context, String name);
    }
}
