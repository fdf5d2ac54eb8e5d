/*
 * Drives the sync screens under Robolectric, from the hub and the kind picker through the media
 * and app pickers, the sending screen, the sync log and the received-APK list. It checks each
 * screen by clicking views and menu items, then reading back texts, started intents and the
 * process-wide singletons the screens fill. A content provider backed by an in-memory SQLite table
 * supplies call-log rows, and MediaStoreFixture supplies media rows. Background work is either
 * awaited by polling the main looper or captured with a custom AsyncTask executor, so a test can
 * choose when it runs. setUp resets every shared singleton and file first, because that state
 * outlives a single test.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.ui.activity.CreateConnectionActivity;
import cn.m15.gotransfer.ui.activity.JoinConnectionActivity;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;
import cn.m15.gotransfer.ui.activity.SyncConnectFriendActivity;
import cn.m15.gotransfer.ui.activity.SyncConversationActivity;
import cn.m15.gotransfer.ui.activity.SyncLogActivity;
import cn.m15.gotransfer.ui.activity.SyncReceivedAppsActivity;
import cn.m15.gotransfer.ui.activity.SyncSelectActivity;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.FileRemover;
import unnamed.StorageUtil;
import unnamed.SyncLogEntry;
import unnamed.SyncSelection;
import unnamed.SyncTask;

/** The sync screens, sending side and receiving side (a whole sync: TransferTest). */
@RunWith(RobolectricTestRunner.class)
public class SyncScreensTest {

    /**
     * Application under test, fetched again in each setUp; the shadow of it records the activities
     * the screens start.
     */
    private GoTransferApplication app;

    /** Stand-in for the call-log provider (authority "call_log"): one SQLite table "calls". */
    public static class Calls extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test helpers below all
         * share one table; install replaces it for each test.
         */
        static SQLiteDatabase db;

        /**
         * Closes the previous test's database before creating a new empty one, so call rows never
         * carry over between tests, and then registers the provider under the "call_log"
         * authority.
         */
        static void install() {
            if (db != null) {
                db.close();
            }
            // A null path gives an in-memory database that is discarded when it is closed.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                    + " type INTEGER, new INTEGER, name TEXT)");
            Robolectric.setupContentProvider(Calls.class, "call_log");
        }

        /**
         * Writes straight into the table, not through a resolver; duration and type are fixed at
         * 60 and 1, and the name and new columns stay null.
         */
        static void add(String number, long date) {
            ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("date", date);
            values.put("duration", 60);
            values.put("type", 1);
            db.insert("calls", null, values);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, so every call-log uri reads the one table; grouping and having are
            // not supported.
            return db.query("calls", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the caller's uri; a failed insert returns -1 from
            // SQLite, which is appended the same way.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("calls", values, selection, args);
        }
    }

    /**
     * Runs before every test, because the file manager, selection, task counts and message queue
     * are process-wide and would otherwise keep the previous test's choices.
     */
    @Before
    public void setUp() {
        app = (GoTransferApplication) RuntimeEnvironment.getApplication();
        TransferFileManager files = TransferFileManager.getInstance();
        // Database mode is switched on before clear, so the clear applies in that mode.
        files.setDatabaseMode(true);
        files.clear();
        SyncSelection.getInstance().clear();
        // Zeroes the counts SyncTask keeps from earlier exports, so a zip on disk is not paired
        // with a count left over from another test.
        SyncTask.callsCount = SyncTask.smsCount = SyncTask.bookmarksCount = SyncTask.calendarCount = 0;
        SyncTask.contactsCount = 0;
        TransferManager.getInstance().drainMessages();
        // Deletes the GoTransfer folder on external storage, which removes zips and logs written
        // by earlier tests.
        FileRemover.removeFile(new File(Environment.getExternalStorageDirectory(), "GoTransfer").getPath());
        Calls.install();
    }

    // ---- helpers

    private static void idle() {
        // Runs only the tasks already posted to the main looper; work on other threads still needs
        // time to finish, which await provides.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, for up to 8 s. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // 160 rounds of 50 ms give the 8 s limit; the condition is checked right after each idle,
        // so a condition that already holds returns without sleeping.
        for (int i = 0; i < 160; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Returns null when the click started no activity, so callers that dereference the result fail
     * fast on a missing navigation.
     */
    private Intent clickStarts(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Sets the component on the caller's intent itself, then setup() creates, starts and resumes
     * the activity before pending posts are idled.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls,
                intent.setClass(RuntimeEnvironment.getApplication(), cls));
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the count text only while the checked layout is visible; null means the kind is not
     * ticked.
     */
    private static String checkText(Activity select, int checkViewId) {
        View check = select.findViewById(checkViewId);
        return check.findViewById(R.id.checked_layout).getVisibility() == View.VISIBLE
                ? ((TextView) check.findViewById(R.id.tv_check)).getText().toString() : null;
    }

    /**
     * Path of the zip the SDK uses for a file type; type 8 is what ticking check_collection
     * exports in these tests.
     */
    private static String zip(int type) {
        return cn.m15.gotransfer.sdk.entity.FileTypes.zipNameForType(type);
    }

    /**
     * Zero-filled file of exactly the given size, with missing parent folders created, so shown
     * sizes can be predicted from the byte counts.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Null when no dialog with that tag has been added.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks inside the dialog's own view, which needs the dialog to have a content view.
     */
    private static void press(DialogFragment dialog, int buttonId) {
        dialog.getView().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Overwrites the log with one JSON entry per line, in argument order; each total text repeats
     * the type name so rows can be told apart.
     */
    private static void writeLog(String... typeNames) throws Exception {
        try (FileWriter out = new FileWriter(StorageUtil.getDirectory(3) + "sync_log.txt")) {
            for (String name : typeNames) {
                SyncLogEntry entry = new SyncLogEntry();
                entry.typeName = name;
                entry.totalText = "Total: 1 " + name;
                out.write(JSON.toJSONString(entry) + "\n");
            }
        }
    }

    // ---- the screens

    @Test
    public void hubOpensFromTheShareGridItsButtonsOpenTheirScreensAndBackClearsTheSelection() throws Exception {
        // Stores the not-first-launch flag and the current version name, then reruns onCreate so
        // the app reads them before the main screen launches.
        app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false)
                .putString("newVersion", GoTransferApplication.getVersionName(app)).commit();
        app.onCreate();
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.share_grid_view)).performItemClick(null, 2, 2);
        Activity hub = Screens.next();
        assertTrue(String.valueOf(hub), hub instanceof SyncConnectFriendActivity);

        assertEquals(SyncSelectActivity.class.getName(), clickStarts(hub, R.id.btn_send).getComponent().getClassName());
        // The receive button must also mark the join screen as a sync with the isSync extra.
        Intent receive = clickStarts(hub, R.id.btn_receive);
        assertEquals(JoinConnectionActivity.class.getName(), receive.getComponent().getClassName());
        assertTrue(receive.getBooleanExtra("isSync", false));
        assertEquals(SyncReceivedAppsActivity.class.getName(),
                clickStarts(hub, R.id.FriendButton3).getComponent().getClassName());
        assertEquals(SyncLogActivity.class.getName(), clickStarts(hub, R.id.FriendButton4).getComponent().getClassName());

        // Registers a real 10-byte zip of type 8 with two items and one picked picture, so back
        // has a selection to clear.
        write(new File(zip(8)), 10);
        TransferFileManager.getInstance().addFileByPath(8, zip(8), 2);
        SyncSelection.getInstance().getSelectedPictures().add("/sdcard/a.jpg");
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
        // After back, getCount gives -1 for type 8, not 0, once its entry is gone.
        assertEquals(-1, TransferFileManager.getInstance().getCount(8));
        assertTrue(SyncSelection.getInstance().getSelectedPictures().isEmpty());
    }

    @Test
    public void selectScreenShowsNineKindsAndEnablesNextOnlyWithSomethingChosenAndNothingPending() throws Exception {
        final Activity select = start(SyncSelectActivity.class, new Intent());
        List<String> texts = Screens.texts(select);
        for (String kind : new String[] {"Contacts", "Messages", "Call log", "Bookmarks", "Calendar", "Pictures",
                "Videos", "Music", "Apps"}) {
            assertTrue(kind + " in " + texts, texts.contains(kind));
        }
        // Next stays disabled until some kind is ticked and no export is still running.
        final Button next = (Button) select.findViewById(R.id.send_btn);
        assertFalse(next.isEnabled());
        TextView size = (TextView) select.findViewById(R.id.sync_size);
        assertEquals("Selected: 0 B", size.getText().toString());

        // Ticking the call log exports it in the background: Next waits for it.
        Calls.add("555-0101", 1000L);
        Calls.add("555-0102", 2000L);
        View callLog = select.findViewById(R.id.check_collection).findViewById(R.id.tv_type);
        callLog.performClick();
        // The check shows "Packing…" while the export is still running and before a count is
        // known.
        assertEquals("Packing…", checkText(select, R.id.check_collection));
        assertFalse(next.isEnabled());
        await("export", () -> next.isEnabled());
        // The count shown is the number of call rows exported, two here.
        assertEquals("2", checkText(select, R.id.check_collection));
        // The size line reflects the real length of the zip written, formatted as the system
        // formats file sizes.
        assertEquals("Selected: " + Formatter.formatFileSize(select, new File(zip(8)).length()),
                size.getText().toString());

        // Unticking removes it.
        callLog.performClick();
        assertNull(checkText(select, R.id.check_collection));
        assertFalse(next.isEnabled());
        assertEquals("Selected: 0 B", size.getText().toString());

        // A zip left by an earlier run (its count unknown in this process) is exported anew, not sent
        // as an empty kind.
        Calls.add("555-0103", 3000L);
        // The zip from the first tick is still on disk; zeroing the count makes it look as if it
        // came from another process.
        SyncTask.callsCount = 0;
        // A second tap while it packs starts no second export of the same zip.
        List<Runnable> exports = new ArrayList<>();
        // Executed tasks are stored, not run, so the export stays pending while the second tap
        // arrives.
        ShadowPausedAsyncTask.overrideExecutor(exports::add);
        callLog.performClick();
        callLog.performClick();
        assertEquals("Packing…", checkText(select, R.id.check_collection));
        assertEquals(1, exports.size());
        // Runs the one stored export on its own thread, so await can idle the main looper while it
        // works and delivers its result.
        new Thread(exports.get(0)).start();
        assertFalse(next.isEnabled());
        await("export", () -> next.isEnabled());
        // Three means the export reread the table, including the row added after the first zip was
        // made.
        assertEquals("3", checkText(select, R.id.check_collection));
    }

    @Test
    public void pickersSelectAllPicturesVideosMusicAndAppsAndReportTheirCounts() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        MediaStoreFixture.install();
        // The real media provider has the name column for pictures too (the fixture lists it for audio and video).
        java.lang.reflect.Field mediaDb = MediaStoreFixture.class.getDeclaredField("db");
        mediaDb.setAccessible(true);
        ((SQLiteDatabase) mediaDb.get(null)).execSQL("ALTER TABLE images ADD COLUMN _display_name TEXT");
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            ContentValues image = new ContentValues();
            // Each file's _size matches its real length of 100 bytes, so the total below can be
            // computed.
            image.put("_data", write(new File(root, "DCIM/" + name), 100).getPath());
            image.put("_size", 100);
            image.put("bucket_id", "1");
            image.put("bucket_display_name", "DCIM");
            MediaStoreFixture.add("images", image);
        }
        for (String table : new String[] {"video", "audio"}) {
            ContentValues media = new ContentValues();
            File file = write(new File(root, "Media/clip." + (table.equals("video") ? "mp4" : "mp3")), 300);
            media.put("_display_name", file.getName());
            media.put("_data", file.getPath());
            media.put("_size", 300);
            MediaStoreFixture.add(table, media);
        }
        // A package with a 400-byte APK gives the app picker one entry.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.applicationInfo.sourceDir = write(new File(root, "notes.apk"), 400).getPath();
        shadowOf(app.getPackageManager()).installPackage(notes);

        Activity select = start(SyncSelectActivity.class, new Intent());
        // The two arrays run in parallel: each check view opens the picker for the type beside it,
        // and the listed callable maps 0, 1 and 2 to the picture, video and audio counts and any
        // other type, here 4, to the app count.
        int[] checkIds = {R.id.check_history, R.id.check_app, R.id.check_recording, R.id.check_photo};
        int[] types = {0, 1, 2, 4};
        for (int i = 0; i < types.length; i++) {
            final int type = types[i];
            select.findViewById(checkIds[i]).findViewById(R.id.tv_type).performClick();
            idle();
            // The select screen opens each picker for a result, and that intent is reused to start
            // the picker here.
            Intent picker = shadowOf(select).getNextStartedActivityForResult().intent;
            final SyncBaseActivity base = start(SyncBaseActivity.class, picker);
            final Callable<Integer> listed = () -> {
                SyncSelection selection = SyncSelection.getInstance();
                return type == 0 ? selection.pictureCount : type == 1 ? selection.videoCount
                        : type == 2 ? selection.audioCount : selection.appCount;
            };
            // The pickers list in the background, so the test waits for the selection count to be
            // set before it reads it.
            await("list of " + type, () -> listed.call() > 0);
            final int offered = listed.call();
            assertEquals(type == 0 ? 2 : 1, offered);
            // The distribute menu item is select all; the file manager count for the type must
            // then reach everything listed.
            shadowOf(base).clickMenuItem(R.id.distribute);
            await("select all of " + type, () -> TransferFileManager.getInstance().getCount(type) == offered);
            await("info line", () -> ((TextView) base.findViewById(R.id.transfer_info)).getText().toString()
                    .startsWith("Selected " + offered + " "));
            // The transfer button finishes the picker with RESULT_OK, which is then delivered to
            // the select screen by hand.
            base.findViewById(R.id.transfer).performClick();
            assertTrue(base.isFinishing());
            shadowOf(select).receiveResult(picker, shadowOf(base).getResultCode(), null);
            assertEquals(Activity.RESULT_OK, shadowOf(base).getResultCode());
            assertEquals(String.valueOf(offered), checkText(select, checkIds[i]));
        }
        assertTrue(select.findViewById(R.id.send_btn).isEnabled());
        // 2 × 100 + 300 + 300 + 400 = 1200 bytes across the four pickers.
        assertEquals("Selected: " + Formatter.formatFileSize(select, 100 + 100 + 300 + 300 + 400),
                ((TextView) select.findViewById(R.id.sync_size)).getText().toString());
    }

    @Test
    public void videoAndMusicPickersFollowTheirFilesAndOutliveASelectAllWhenLeft() throws Exception {
        MediaStoreFixture.install();
        Activity select = start(SyncSelectActivity.class, new Intent());
        int[] checkIds = {R.id.check_app, R.id.check_recording};
        Uri[] uris = {MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        for (int i = 0; i < uris.length; i++) {
            ContentValues media = new ContentValues();
            // Named clip0 and clip1 with no extension; each pass inserts one row through the
            // resolver into the fixture.
            File file = write(new File(Environment.getExternalStorageDirectory(), "Media/clip" + i), 300);
            media.put("_display_name", file.getName());
            media.put("_data", file.getPath());
            media.put("_size", 300);
            app.getContentResolver().insert(uris[i], media);
            select.findViewById(checkIds[i]).findViewById(R.id.tv_type).performClick();
            idle();
            ActivityController<SyncBaseActivity> picker = Robolectric.buildActivity(SyncBaseActivity.class,
                    shadowOf(select).getNextStartedActivityForResult().intent).setup();
            final ListView list = (ListView) picker.get().findViewById(R.id.media_list);
            // The picker lists asynchronously, so the test waits for exactly the one inserted row.
            await("list", () -> list.getAdapter().getCount() == 1);

            // Its files deleted, the list is empty, and select all selects nothing.
            app.getContentResolver().delete(uris[i], null, null);
            // Deleting through the resolver must refresh the open list without reopening the
            // picker.
            await("empty list", () -> list.getAdapter().getCount() == 0);
            // Tasks run at once on the calling thread, so this select all finishes before the
            // count is read.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            shadowOf(picker.get()).clickMenuItem(R.id.distribute);
            idle();
            assertEquals(0, i == 0 ? SyncSelection.getInstance().videoCount : SyncSelection.getInstance().audioCount);

            // The user leaves while select all runs.
            List<Runnable> held = new ArrayList<Runnable>();
            // This select all is held, not run, so it can be finished after the picker is
            // destroyed.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            shadowOf(picker.get()).clickMenuItem(R.id.distribute);
            // The picker goes through pause, stop and destroy before its held task runs; the pass
            // only needs that late run to complete without throwing.
            picker.pause().stop().destroy();
            held.get(0).run();
            idle();
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void nextSendsTheZipsToCreateConnectionInSyncMode() throws Exception {
        // Two rows, so the zip sent must report two items.
        Calls.add("555-0101", 1000L);
        Calls.add("555-0102", 2000L);
        final Activity select = start(SyncSelectActivity.class, new Intent());
        select.findViewById(R.id.check_collection).findViewById(R.id.tv_type).performClick();
        await("export", () -> select.findViewById(R.id.send_btn).isEnabled());

        Intent create = clickStarts(select, R.id.send_btn);
        assertEquals(CreateConnectionActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("isSync", false));
        assertTrue(create.getBooleanExtra("is_from_send_btn", false));
        // Only the call-log zip is in the list, carrying its path and item count.
        ArrayList<TransferFile> sent = create.getParcelableArrayListExtra("transfer_file_list");
        assertEquals(1, sent.size());
        assertEquals(zip(8), sent.get(0).path);
        assertEquals(2, sent.get(0).itemsCount);

    }

    @Test
    public void cancelOnTheSendingSyncScreenAsksBeforeLeaving() throws Exception {
        // The isSend extra selects the sending layout, where btn_action cancels.
        Activity sending = start(SyncConversationActivity.class, new Intent().putExtra("isSend", true));
        // Clears earlier starts, so only an activity started by confirming is read below.
        shadowOf(app).clearNextStartedActivities();
        sending.findViewById(R.id.btn_action).performClick();
        idle();
        DialogFragment stop = dialog(sending, "dialog_sync_stop_transfer");
        assertNotNull(stop);
        // The negative button dismisses the dialog and keeps the screen open.
        press(stop, R.id.dialog_negative);
        assertFalse(sending.isFinishing());
        sending.findViewById(R.id.btn_action).performClick();
        idle();
        // Looked up again because the first dialog was dismissed and a new one was shown.
        press(dialog(sending, "dialog_sync_stop_transfer"), R.id.dialog_positive);
        assertTrue(sending.isFinishing());
        assertEquals(SyncConnectFriendActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncLogShowsTheNewestFiveThenOneMorePerScrollToTheEndAndClears() throws Exception {
        // Seven entries, two more than the screen shows at first.
        writeLog("Contacts", "Messages", "Call log", "Bookmarks", "Calendar", "Apps", "Pictures");
        SyncLogActivity log = start(SyncLogActivity.class, new Intent());
        ListView list = (ListView) log.findViewById(R.id.sync_log_ListView);
        assertEquals(5, list.getAdapter().getCount());
        // Item 0 is the first line written to the file, with a newline after the type name.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Contacts\n"));
        for (int shown = 5; shown < 7; shown++) {
            // Reports the last row as visible, with first 0 and visible and total both equal to
            // shown, so the idle scroll state that follows loads one more entry.
            log.onScroll(list, 0, shown, shown);
            log.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idle();
            assertEquals(shown + 1, list.getAdapter().getCount());
        }
        assertTrue(list.getAdapter().getItem(6).toString().startsWith("Pictures\n"));
        // A line cut short is passed over.
        try (FileWriter out = new FileWriter(StorageUtil.getDirectory(3) + "sync_log.txt", true)) {
            // Appends a line cut off inside a string, then a whole entry with default fields.
            out.write("{\"typeName\":\"Vid\n" + JSON.toJSONString(new SyncLogEntry()) + "\n");
        }
        for (int i = 0; i < 2; i++) {
            log.onScroll(list, 0, 7, 7);
            log.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idle();
        }
        // Two scrolls add only one row, so the cut line is skipped and not shown.
        assertEquals(8, list.getAdapter().getCount());

        // The list empties at once, while the file is deleted in the background, hence the wait.
        shadowOf(log).clickMenuItem(R.id.menu_clear_recent);
        assertEquals(0, list.getAdapter().getCount());
        final File file = new File(StorageUtil.getDirectory(3) + "sync_log.txt");
        await("log deleted", () -> !file.exists());
    }

    @Test
    public void receivedAppsListsEachApkWithItsStatusInstallsAndDeletes() throws Exception {
        String dir = StorageUtil.getDirectory(4);
        String[] names = {"fresh", "newer", "same"};
        for (int i = 0; i < names.length; i++) {
            // Sizes 1024, 2048 and 3072 bytes show as 1.0 KB, 2.0 KB and 3.0 KB.
            String path = write(new File(dir, names[i] + ".apk"), 1024 * (i + 1)).getPath();
            PackageInfo archive = new PackageInfo();
            archive.packageName = "com.example." + names[i];
            archive.versionCode = 5;
            archive.versionName = "5.0";
            archive.applicationInfo = new ApplicationInfo();
            archive.applicationInfo.packageName = archive.packageName;
            archive.applicationInfo.nonLocalizedLabel = names[i];
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
            // fresh is not installed; newer is installed at version code 4, below the archive's 5;
            // same is installed at 5.
            if (i > 0) {
                PackageInfo installed = new PackageInfo();
                installed.packageName = archive.packageName;
                installed.versionCode = i == 1 ? 4 : 5;
                shadowOf(app.getPackageManager()).installPackage(installed);
            }
        }
        final SyncReceivedAppsActivity apps = start(SyncReceivedAppsActivity.class, new Intent());
        final ListView list = (ListView) apps.findViewById(R.id.params_list);
        // The screen shows the list only after scanning the folder in the background.
        await("list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
        List<String> shown = new ArrayList<String>();
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Rows are built from the adapter with no view to reuse, so each has its own views to
            // read and click.
            rows[i] = list.getAdapter().getView(i, null, list);
            shown.add(joined(Screens.texts(rows[i])));
        }
        // Row texts are joined in order: label, size, path, status.
        assertTrue(shown.toString(), shown.contains("fresh|1.0 KB|" + dir + "fresh.apk|Not installed"));
        assertTrue(shown.toString(), shown.contains("newer|2.0 KB|" + dir + "newer.apk|New version"));
        assertTrue(shown.toString(), shown.contains("same|3.0 KB|" + dir + "same.apk|Installed"));

        // One: the installer opens on that APK.
        shadowOf(app).clearNextStartedActivities();
        rowNamed(rows, "fresh").findViewById(R.id.btn_apkinstall).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(dir, "fresh.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // One click opens exactly one installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // All: the installer for each APK not installed or older than its archive (the screen reuses
        // one intent, which Robolectric records as it is, so only their number is told here).
        shadowOf(apps).clickMenuItem(R.id.menu_sync);
        int opened = 0;
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
                started = shadowOf(app).getNextStartedActivity()) {
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            opened++;
        }
        // Two installers open: fresh, which is not installed, and newer, whose installed version
        // is older.
        assertEquals(2, opened);

        // An installed one's button deletes its APK.
        rowNamed(rows, "same").findViewById(R.id.btn_apkinstall).performClick();
        assertFalse(new File(dir, "same.apk").exists());
        // The deleted APK also leaves the list, leaving two rows.
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * Matches a row by any of its texts equal to the name; fails the test when no row holds it.
     */
    private static View rowNamed(View[] rows, String name) {
        for (View row : rows) {
            if (Screens.texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Joins with "|" so one string equality checks every text of a row and their order.
     */
    private static String joined(List<String> texts) {
        return android.text.TextUtils.join("|", texts);
    }
}
