/*
 * Checks that the process-wide AppConfig falls back to defaults when its preference files are
 * empty and that init reloads saved values. Nulling fields and calling init again stands in for a
 * restart, since the singleton outlives each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings rules that the guide, the hotspot SSID and the web servers rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nicknameDefaultsToTheDeviceAndOnceSavedSurvivesARestartAndNamesTheSsid() {
        AppConfig config = AppConfig.getInstance();
        // Clears the saved name so init has nothing to load and must fall back to defaultUsername.
        context.getSharedPreferences("SelfName", Context.MODE_PRIVATE).edit().clear().commit();
        config.init(context);
        assertEquals(config.defaultUsername, config.userName);

        config.setUserName("Alice");
        // The singleton keeps its fields, so they are cleared to prove that init reads the name
        // back from SelfName preferences rather than from memory.
        config.userName = null;
        config.ssidName = null;
        config.init(context);
        assertEquals("Alice", config.userName);
        // The hotspot SSID name follows the saved user name.
        assertEquals("Alice", config.ssidName);
        assertEquals("Alice", context.getSharedPreferences("SelfName", Context.MODE_PRIVATE)
                .getString("username", null));
    }

    @Test
    public void hostAddressDefaultsToTheHotspotHostAndASavedOneSurvivesARestart() {
        AppConfig config = AppConfig.getInstance();
        // An empty AppConfig file makes init choose the default host.
        context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit().clear().commit();
        config.init(context);
        assertEquals("192.168.43.1", config.getHostAddress());

        config.setHostAddress("127.0.0.1");
        // Same simulated restart as above: only the preference file can restore 127.0.0.1.
        config.hostAddress = null;
        config.init(context);
        assertEquals("127.0.0.1", config.getHostAddress());
    }
}
