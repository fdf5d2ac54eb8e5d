/*
 * Drives the guided first send end to end on Robolectric by clicking through real screens and
 * checking the resulting views, intents and database rows. setUp resets TransferFileManager to
 * in-memory mode and installs a fake app backed by a small readable APK file. The first test runs
 * the whole guide, and the second checks how Back behaves at each stage. Screens helps start,
 * follow and read activities, and ShadowLooper idling plus short sleeps let asynchronous loading
 * and the demo send finish.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.ui.activity.ConversationActivity;
import cn.m15.gotransfer.ui.activity.GuideConversationActivity;
import cn.m15.gotransfer.ui.activity.GuideCreateConnectionActivity;
import cn.m15.gotransfer.ui.activity.InviteFriendsActivity;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.fragment.AppListAdapter;
import cn.m15.gotransfer.ui.fragment.dialog.CommonDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The guided first send: from the main screen's first-run hint to the demo record. */
@RunWith(RobolectricTestRunner.class)
public class GuidedSendTest {

    private GoTransferApplication app;
    private String apk;

    @Before
    public void setUp() throws Exception {
        app = (GoTransferApplication) RuntimeEnvironment.getApplication();
        // Database mode off and clear() keep the selection from leaking between tests.
        TransferFileManager.getInstance().setDatabaseMode(false);
        TransferFileManager.getInstance().clear();
        // An installed app whose APK the device can read.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.apk");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is 64 zero bytes, matching notesFile's size of 64.
            out.write(new byte[64]);
        }
        apk = file.getPath();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.applicationInfo.sourceDir = apk;
        shadowOf(app.getPackageManager()).installPackage(notes);
        // The archive info lets code that reads the APK file at apk find the same package as the
        // installed one.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, notes);
    }

    @Test
    public void firstRunGuidedSendLeavesTheDemoRecordAndReturnsToTheMainScreen() throws Exception {
        Activity guide = Screens.launch();
        ((ViewPager) guide.findViewById(R.id.guide_vPager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        ((EditText) guide.findViewById(R.id.name_input)).setText("Alice");
        guide.findViewById(R.id.submit_button).performClick();
        MainActivity main = (MainActivity) Screens.follow(guide);

        // The apps tab's first-run dialog: "Show me".
        GridView grid = (GridView) main.findViewById(R.id.app_grid_view);
        // Polls up to 50 times at 20 ms, about one second, until the app grid has more than four
        // entries.
        for (int i = 0; i < 50 && (grid.getAdapter() == null || grid.getAdapter().getCount() <= 4); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Dialog appsGuide = ShadowDialog.getLatestDialog();
        appsGuide.findViewById(R.id.guide_share_button).performClick();
        ShadowLooper.idleMainLooper();

        // Pick the app, then tap it again: the hint now points at Send.
        AppListAdapter apps = (AppListAdapter) grid.getAdapter();
        int notes = -1;
        for (int i = 0; i < apps.getCount(); i++) {
            if ("Notes".equals(apps.getItem(i).getLabel())) notes = i;
        }
        // Views are rebuilt from the adapter, and the two clicks run the adapter's own click
        // handling: the first selects the app, and the second brings up the Send hint.
        apps.getView(notes, null, grid).performClick();
        apps.getView(notes, null, grid).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(main).contains(main.getString(R.string.app_first_intro)));
        // Exactly one file, the picked app, is selected for sending.
        assertEquals(1, TransferFileManager.getInstance().size());

        main.findViewById(R.id.send_button).performClick();
        Activity create = Screens.next();
        assertTrue(create instanceof GuideCreateConnectionActivity);
        assertTrue(Screens.texts(create).contains(create.getString(R.string.guide_create_hint)));

        // Create connection: the hint goes, the shade dialog shows the pretend friend.
        create.findViewById(R.id.create_connection_layout).performClick();
        assertFalse(Screens.texts(create).contains(create.getString(R.string.guide_create_hint)));
        Dialog shade = ShadowDialog.getLatestDialog();
        TextView receiver = (TextView) shade.findViewById(R.id.tv_receiver);
        assertEquals(create.getString(R.string.guide_friend_name), receiver.getText().toString());
        assertNotNull(receiver.getCompoundDrawables()[1]);
        shade.findViewById(R.id.btn_send_ok).performClick();
        Activity conversation = Screens.next();
        assertTrue(conversation instanceof GuideConversationActivity);
        List<String> texts = Screens.texts(conversation);
        assertTrue(texts.toString(), texts.contains("Notes.apk"));

        // The demo send: progress, then "sent", the record and the dialog.
        CommonDialogFragment dialog = null;
        // The demo send runs asynchronously; this polls up to 100 times at 50 ms, about five
        // seconds, for the guide dialog fragment.
        for (int i = 0; i < 100 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            dialog = (CommonDialogFragment) ((FragmentActivity) conversation).getSupportFragmentManager()
                    .findFragmentByTag("dialog_guide");
        }
        assertNotNull(dialog);
        try (Cursor record = app.getContentResolver().query(TransferProvider.CONTENT_URI,
                new String[] {"filename", "is_send", "friend", "file_type", "status", "srcpath"}, null, null, "_id DESC")) {
            assertTrue(record.moveToFirst());
            assertEquals("Notes.apk", record.getString(0));
            assertEquals(1, record.getInt(1));
            assertEquals(app.getString(R.string.guide_friend_name), record.getString(2));
            // The file type matches the 4 that notesFile uses for this APK, and the source path is
            // the file created in setUp.
            assertEquals(4, record.getInt(3));
            assertEquals(201, record.getInt(4));
            assertEquals(apk, record.getString(5));
        }
        dialog.getDialog().findViewById(R.id.dialog_positive).performClick();
        Activity invite = Screens.next();
        assertTrue(invite instanceof InviteFriendsActivity);
        // Confirming the dialog ends the first-run state as well as opening the invite screen.
        assertFalse(app.isFirstOrUpgraded);

        // Back from the invite screen, then back: the main screen, with the guide over.
        invite.finish();
        conversation.onBackPressed();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("guide_over", false));
        // CLEAR_TOP makes the return reuse the existing main screen, and the guide_over extra
        // keeps the first-run hint from showing again.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity again = (MainActivity) Screens.start(back);
        assertFalse(Screens.texts(again).contains(main.getString(R.string.app_first_intro)));

        shadowOf(again).clickMenuItem(R.id.menu_transfers);
        Activity transfers = Screens.next();
        assertTrue(transfers instanceof ConversationActivity);
        // Gives the transfers list about 400 ms to load before its texts are read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(Screens.texts(transfers).contains("Notes.apk"));
    }

    @Test
    public void backIsHeldDuringTheDemoSendAndLaterOrBackInTheShadeEndTheGuide() throws Exception {
        app.isFirstOrUpgraded = true;
        Activity create = Screens.start(new Intent(app, GuideCreateConnectionActivity.class));
        create.findViewById(R.id.create_connection_layout).performClick();
        Dialog shade = ShadowDialog.getLatestDialog();
        // Back in the shade dialog both dismisses it and finishes the connection screen, ending
        // the guide.
        shade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shade.isShowing());
        assertTrue(create.isFinishing());
        assertFalse(app.isFirstOrUpgraded);

        app.isFirstOrUpgraded = true;
        // The selection is seeded directly because this test skips the app grid.
        TransferFileManager.getInstance().putFile(apk, notesFile());
        FragmentActivity conversation = (FragmentActivity) Screens.start(
                new Intent(app, GuideConversationActivity.class));
        conversation.onBackPressed();
        // During the demo send, Back starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        CommonDialogFragment dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            dialog = (CommonDialogFragment) conversation.getSupportFragmentManager().findFragmentByTag("dialog_guide");
        }
        // Declining the dialog removes it without opening the invite screen but still clears the
        // first-run state.
        dialog.getDialog().findViewById(R.id.dialog_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(conversation.getSupportFragmentManager().findFragmentByTag("dialog_guide"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.isFirstOrUpgraded);
        conversation.onBackPressed();
        // Once the send is over, Back returns to the main screen with guide_over set.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("guide_over", false));
    }

    private TransferFile notesFile() {
        TransferFile file = new TransferFile();
        file.path = apk;
        file.name = "Notes.apk";
        file.fileType = 4;
        file.size = 64;
        return file;
    }
}
