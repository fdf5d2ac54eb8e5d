/*
 * Covers the two launch paths from a fresh application state. With no saved flags, launch lands on
 * the guide: its last page saves the nickname in AppConfig and in the "SelfName" preferences, then
 * opens the main screen. With the first-run flags already saved and the application's onCreate run
 * again, launch goes straight to the main screen. The test then fills storage, media rows and an
 * installed package so all four tabs have something to list.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import cn.m15.gotransfer.ui.activity.GuideSwipeActivtiy;
import cn.m15.gotransfer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

/** The start: splash, then the guide on a first run or the main screen on a later one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * No flags are saved before this launch, so the guide is the first screen.
     */
    @Test
    public void firstRunGuideSavesTheNicknameOnItsLastPageAndOpensTheMainScreen() {
        Activity guide = Screens.launch();
        assertTrue(guide instanceof GuideSwipeActivtiy);
        // Play services answer available, so the start's screen view reached the tracker.
        List<Map<String, String>> hits = ((GoTransferApplication) RuntimeEnvironment.getApplication())
                .getTracker(TrackerType.APP_TRACKER).hits;
        // Exactly one hit is recorded, the start's screen view, with the screen and type values
        // checked below.
        assertEquals(1, hits.size());
        assertEquals("/ApplicationScreen", hits.get(0).get("screen"));
        assertEquals("screenview", hits.get(0).get("type"));

        ((ViewPager) guide.findViewById(R.id.guide_vPager)).setCurrentItem(3);
        // Lets the page change to index 3, the last page, finish so its name field and button are
        // laid out.
        ShadowLooper.idleMainLooper();
        ((EditText) guide.findViewById(R.id.name_input)).setText("Alice");
        guide.findViewById(R.id.submit_button).performClick();

        Activity main = Screens.follow(guide);
        assertTrue(main instanceof MainActivity);
        // The name reaches both the in-memory config and the "username" key of the "SelfName"
        // preferences.
        assertEquals("Alice", AppConfig.getInstance().userName);
        assertEquals("Alice", RuntimeEnvironment.getApplication()
                .getSharedPreferences("SelfName", Context.MODE_PRIVATE).getString("username", null));
    }

    @Test
    public void laterRunOpensTheMainScreenWhoseFourTabsListThePhonesContent() throws Exception {
        GoTransferApplication app = (GoTransferApplication) RuntimeEnvironment.getApplication();
        // Every file written here is 64 zero bytes under the emulated external storage. The
        // Holidays folder is left empty and must still be listed.
        File root = Environment.getExternalStorageDirectory();
        File picture = write(new File(root, "DCIM/Camera/beach.jpg"));
        File song = write(new File(root, "Music/song.mp3"));
        new File(root, "Holidays").mkdirs();
        // The media rows added after install() are what the Pictures and Music tabs are expected
        // to show: the "Camera" bucket and "song.mp3".
        MediaStoreFixture.install();
        ContentValues image = new ContentValues();
        image.put("bucket_id", "7");
        image.put("bucket_display_name", "Camera");
        image.put("_data", picture.getPath());
        image.put("_size", picture.length());
        MediaStoreFixture.add("images", image);
        ContentValues audio = new ContentValues();
        audio.put("_display_name", "song.mp3");
        audio.put("_data", song.getPath());
        audio.put("_size", song.length());
        audio.put("mime_type", "audio/mpeg");
        MediaStoreFixture.add("audio", audio);
        // The package needs a label and a sourceDir that points at a real file for the Apps tab to
        // list it as "Notes".
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.applicationInfo.sourceDir = write(new File(root, "notes.apk")).getPath();
        shadowOf(app.getPackageManager()).installPackage(notes);
        // A later run: the first run left its flags, then the process starts again.
        app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false)
                .putString("newVersion", GoTransferApplication.getVersionName(app)).commit();
        // Reruns the application's startup after the flags are committed, so this launch takes the
        // later-run path.
        app.onCreate();

        Activity main = Screens.launch();
        assertTrue(main instanceof MainActivity);
        // Twenty rounds of idling plus a 20 ms sleep, about 400 ms in all, give background loading
        // time to post its results before the texts are read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        List<String> texts = Screens.texts(main);
        for (String expected : new String[] {"Apps", "Pictures", "Music and video", "Files",
                "Notes", "Camera", "song.mp3"}) {
            assertTrue(expected + " in " + texts, texts.contains(expected));
        }
        // The file list shows the storage's folders; only its first rows fit on the screen.
        ListView files = (ListView) main.findViewById(R.id.file_list_view);
        List<String> names = new ArrayList<>();
        // getView builds every row from the adapter, including rows off screen, so "Holidays" is
        // found even if it is not a visible child.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            names.addAll(Screens.texts(files.getAdapter().getView(i, null, files)));
        }
        assertTrue("Holidays in " + names, names.contains("Holidays"));
    }

    /**
     * Creates the missing parent folders and writes 64 zero bytes, the size the summaries count.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }
}
