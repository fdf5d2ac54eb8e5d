/*
 * Drives the main screen the way a user would, through its tabs, selection, receivers, dialogs and
 * menu. Each test first builds fixtures: 64-byte files under external storage, installed packages,
 * media rows, and peers put straight into IpMsgEngine's user map. It then launches MainActivity
 * through launch() and acts on real views. setUp resets the shared singletons so no selection or
 * peer carries over between tests. The tall screen qualifier keeps list rows laid out as children,
 * which find() depends on. settle() idles and sleeps so that loaders and background tasks can post
 * their results. Since every file is 64 bytes, a summary "n selected, m B" always has m = 64 × n.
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
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.ui.activity.AboutActivity;
import cn.m15.gotransfer.ui.activity.ConnectFriendsActivity;
import cn.m15.gotransfer.ui.activity.ConnectPcActivity;
import cn.m15.gotransfer.ui.activity.ConversationActivity;
import cn.m15.gotransfer.ui.activity.InviteFriendsActivity;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.activity.SyncConnectFriendActivity;
import cn.m15.gotransfer.ui.widget.CustomViewPager;
import cn.m15.gotransfer.ui.widget.HorizontalListView;
import cn.m15.gotransfer.ui.widget.PagerSlidingTabStrip;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;

/** What the user does on the main screen, each job from the screen's own views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class MainScreenTest {

    private GoTransferApplication app;
    private File root;
    /**
     * The singleton selection that the views change. Entries are keyed by file path, and fileType
     * says which tab added them.
     */
    private TransferFileManager selection;

    @Before
    public void setUp() {
        app = (GoTransferApplication) RuntimeEnvironment.getApplication();
        // Set to false so launch shows no first-run guide dialog. Only the first-run tests set it
        // back to true.
        app.isFirstOrUpgraded = false;
        selection = TransferFileManager.getInstance();
        // Clears the selection in database mode and then in memory mode, leaving memory mode
        // active for the test.
        selection.setDatabaseMode(true);
        selection.clear();
        selection.setDatabaseMode(false);
        selection.clear();
        IpMsgEngine.getInstance().reset();
        root = Environment.getExternalStorageDirectory();
        MediaStoreFixture.install();
    }

    // ---- the tabs

    @Test
    public void tappingATabShowsItsPage() {
        // Tab 3 is labelled Files. Tapping it moves the pager to page 3 and leaves only that tab
        // selected.
        MainActivity main = launch().get();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
        assertEquals("Files", ((TextView) strip.getTab(3)).getText().toString());
        strip.getTab(3).performClick();
        settle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(strip.getTab(3).isSelected());
        assertFalse(strip.getTab(0).isSelected());
    }

    /**
     * Tapping an app adds its APK path with fileType 4 and the name label + ".apk", shows the
     * cell's check mark and counts 64 B. A second tap on the same cell removes it again.
     */
    @Test
    public void tappingAnAppSelectsItAndTheSummaryCountsIt() throws Exception {
        File apk = installApp("com.example.notes", "Notes");
        MainActivity main = launch().get();
        View cell = find((ViewGroup) main.findViewById(R.id.app_grid_view), "Notes");
        cell.performClick();
        TransferFile file = selection.getFile(apk.getPath());
        assertEquals(4, file.fileType);
        assertEquals("Notes.apk", file.name);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.check).getVisibility());
        assertEquals("1 selected, 64 B", summary(main));

        cell.performClick();
        assertFalse(selection.contains(apk.getPath()));
        assertEquals("0 selected, 0 B", summary(main));
    }

    /**
     * On the Apps tab, select all selects only apps, and a second press empties the selection. The
     * Pictures tab behaves the same way for pictures. Page 2 hides the item entirely.
     */
    @Test
    public void selectAllThenClearAllOnTheAppsAndPicturesTabs() throws Exception {
        File notes = installApp("com.example.notes", "Notes");
        File maps = installApp("com.example.maps", "Maps");
        File a = addImage("7", "Camera", "DCIM/Camera/a.jpg");
        File b = addImage("8", "Screens", "Pictures/Screens/b.jpg");
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();

        menu(main, R.id.menu_select_all);
        settle();
        assertTrue(selection.contains(notes.getPath()) && selection.contains(maps.getPath()));
        assertFalse(selection.contains(a.getPath()));
        menu(main, R.id.menu_select_all);
        settle();
        assertEquals(0, selection.size());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Pictures tab: select all now picks up both images from their two buckets, 2 × 64 = 128
        // B.
        settle();
        menu(main, R.id.menu_select_all);
        settle();
        assertTrue(selection.contains(a.getPath()) && selection.contains(b.getPath()));
        assertEquals("2 selected, 128 B", summary(main));
        menu(main, R.id.menu_select_all);
        settle();
        assertEquals(0, selection.size());

        // Neither the music and video tab nor the file tab offers it.
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        // Passing id 0 only prepares the menu, so visibility reflects page 2.
        assertFalse(menu(main, 0).findItem(R.id.menu_select_all).isVisible());
    }

    /**
     * Select all keeps a checked state for each tab, and pressing it on one tab adds to the
     * selection without clearing another tab's items.
     */
    @Test
    public void eachTabKeepsItsOwnSelectAll() throws Exception {
        File notes = installApp("com.example.notes", "Notes");
        File a = addImage("7", "Camera", "DCIM/Camera/a.jpg");
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        menu(main, R.id.menu_select_all);
        settle();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        settle();
        // The Pictures tab's select all was pressed, yet the Apps tab's item shows unchecked, so
        // each tab has its own state.
        assertFalse(menu(main, 0).findItem(R.id.menu_select_all).isChecked());
        // Select all on the apps tab selects the apps, after the pictures' select all.
        menu(main, R.id.menu_select_all);
        settle();
        assertTrue(selection.contains(notes.getPath()) && selection.contains(a.getPath()));
        assertEquals("2 selected, 128 B", summary(main));
    }

    /**
     * Two images share bucket "7", and c sits in bucket "8". The bucket box selects a whole bucket
     * with fileType 0. Expanding the bucket lets single pictures be removed one at a time.
     */
    @Test
    public void picturesAreSelectedByBucketOrOneByOne() throws Exception {
        File a = addImage("7", "Camera", "DCIM/Camera/a.jpg");
        File b = addImage("7", "Camera", "DCIM/Camera/b.jpg");
        File c = addImage("8", "Screens", "Pictures/Screens/c.jpg");
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        ExpandableListView buckets = (ExpandableListView) main.findViewById(R.id.bucket_list);
        View camera = find(buckets, "Camera");
        camera.findViewById(R.id.folder_checkbox).performClick();
        assertTrue(selection.contains(a.getPath()) && selection.contains(b.getPath()));
        assertFalse(selection.contains(c.getPath()));
        assertEquals(0, selection.getFile(a.getPath()).fileType);
        assertEquals("2 selected, 128 B", summary(main));

        // Opening the bucket shows its pictures; one tap takes one off again.
        buckets.expandGroup(0);
        settle();
        View row = null;
        for (int i = 0; i < buckets.getChildCount(); i++) {
            if (row == null && buckets.getChildAt(i).findViewById(R.id.cell1) != null) {
                row = buckets.getChildAt(i);
            }
        }
        assertNotNull(row);
        // With only two pictures in the bucket, the row's third cell is hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cell3).getVisibility());
        row.findViewById(R.id.cell1).performClick();
        assertEquals(1, selection.size());
        assertEquals("1 selected, 64 B", summary(main));
        // Views may be rebuilt after the change, so the bucket row is looked up again after
        // settling.
        settle();
        // The bucket box is no longer ticked; a tap ticks the whole bucket again.
        camera = find(buckets, "Camera");
        // With one of the two pictures removed, the bucket box is no longer selected, and tapping
        // it selects both again.
        assertFalse(camera.findViewById(R.id.folder_checkbox).isSelected());
        camera.findViewById(R.id.folder_checkbox).performClick();
        assertEquals(2, selection.size());
    }

    @Test
    public void musicAndVideoAreSelectedOneByOneOrByGroup() throws Exception {
        // A duration of 125000 ms is 125 s, which shows as "02:05". Both videos fall in the video
        // group.
        File song = addMedia("audio", "Music/song.mp3", 125000);
        File clip = addMedia("video", "Movies/clip.mp4", 0);
        File film = addMedia("video", "Movies/film.mp4", 0);
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        ExpandableListView media = (ExpandableListView) main.findViewById(R.id.media);
        View songRow = find(media, "song.mp3");
        // The audio row shows the duration (column 6), not the artist.
        assertTrue(Screens.texts(songRow).toString(), Screens.texts(songRow).contains("02:05"));
        // The adapter position is the child's index plus the first visible position. The tapped
        // song gets fileType 2.
        media.performItemClick(songRow, media.indexOfChild(songRow) + media.getFirstVisiblePosition(), 0);
        assertEquals(2, selection.getFile(song.getPath()).fileType);
        assertEquals("1 selected, 64 B", summary(main));

        View videoGroup = find(media, app.getString(R.string.group_video));
        // The video group's box selects both videos with fileType 1: three files, 192 B. A second
        // tap removes only the videos, leaving the song.
        videoGroup.findViewById(R.id.checkbox).performClick();
        assertEquals(1, selection.getFile(clip.getPath()).fileType);
        assertEquals(1, selection.getFile(film.getPath()).fileType);
        assertEquals("3 selected, 192 B", summary(main));
        settle();
        find(media, app.getString(R.string.group_video)).findViewById(R.id.checkbox).performClick();
        assertEquals(1, selection.size());

        // A selected video gone from the media store no longer counts for its group's box.
        View clipRow = find(media, "clip.mp4");
        // Selects clip again and then deletes its media row, so the group box is computed from
        // rows that still exist.
        media.performItemClick(clipRow, media.indexOfChild(clipRow) + media.getFirstVisiblePosition(), 0);
        app.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                new String[] {clip.getPath()});
        settle();
        assertFalse(find(media, app.getString(R.string.group_video)).findViewById(R.id.checkbox).isSelected());
    }

    /**
     * Covers folder navigation, where the name "Holidays" appears twice on one path, plus a
     * sibling file whose name starts with the folder's name. Back goes up one level, and a
     * selected folder can't be opened.
     */
    @Test
    public void filesAndFoldersWithTheBreadcrumbAndBack() throws Exception {
        File note = write(new File(root, "Holidays/Rome/note.txt"));
        write(new File(root, "Holidays/Rome/Holidays/x.txt"));
        File readme = write(new File(root, "readme.txt"));
        File sibling = write(new File(root, "Holidays.txt"));
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        ListView list = (ListView) main.findViewById(R.id.file_list_view);
        // A file is selected with its check box.
        find(list, "readme.txt").findViewById(R.id.ibtn_checked).performClick();
        // The check box selects the file without opening anything; 1 file, 64 B.
        assertTrue(selection.contains(readme.getPath()));
        assertEquals("1 selected, 64 B", summary(main));

        click(list, "Holidays");
        click(list, "Rome");
        HorizontalListView crumbs = (HorizontalListView) main.findViewById(R.id.path_bar);
        assertEquals(View.VISIBLE, crumbs.getVisibility());
        // The last crumb is the folder now shown, and count - 2 is its parent.
        assertEquals("Rome", crumbs.getAdapter().getItem(crumbs.getAdapter().getCount() - 1));
        assertNotNull(find(list, "note.txt"));

        // The breadcrumb jumps back to Holidays.
        int holidays = crumbs.getAdapter().getCount() - 2;
        crumbs.performItemClick(crumbs.getChildAt(holidays), holidays, 0);
        settle();
        assertNotNull(find(list, "Rome"));
        // So does its crumb where the name recurs further down the path.
        click(list, "Rome");
        // The path is now Holidays/Rome/Holidays. Crumb index 1 must lead to the upper Holidays,
        // whose listing contains Rome, not to the deeper folder of the same name.
        click(list, "Holidays");
        crumbs.performItemClick(crumbs.getChildAt(1), 1, 0);
        settle();
        assertNotNull(find(list, "Rome"));
        // Back goes up one folder, to the storage.
        View page = list.getRootView().findViewById(R.id.file_list_view);
        // The key event goes to the fragment's root, two levels above the list. A true result
        // means the back press was handled by going up one folder.
        View fragmentRoot = (View) page.getParent().getParent();
        assertTrue(fragmentRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        settle();
        assertNotNull(find(list, "readme.txt"));

        // A folder is selected with its check box, and then it no longer opens; a file beside it
        // whose name starts with the folder's stays selected.
        find(list, "Holidays.txt").findViewById(R.id.ibtn_checked).performClick();
        // Selecting the folder adds it with fileType 5 and keeps Holidays.txt selected. Tapping
        // the selected folder then leaves the listing at the storage root, and nothing on disk is
        // removed.
        View folder = find(list, "Holidays");
        folder.findViewById(R.id.ibtn_checked).performClick();
        assertEquals(5, selection.getFile(new File(root, "Holidays").getPath()).fileType);
        assertTrue(selection.contains(sibling.getPath()));
        click(list, "Holidays");
        assertNotNull(find(list, "readme.txt"));
        assertTrue(note.exists());
    }

    // ---- receivers and send

    @Test
    public void receiversAreToggledAndTheSelectionIsSentToTheChosenOnes() throws Exception {
        // Both peers start selected as receivers. Tapping the second one's cell deselects it, so
        // the send goes to the first peer only.
        TUser bob = peer("aa:aa", "Bob", "127.0.0.2");
        TUser eve = peer("bb:bb", "Eve", "127.0.0.3");
        File readme = write(new File(root, "readme.txt"));
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        // The file must be selected before Send, or the no-files toast appears instead.
        find((ViewGroup) main.findViewById(R.id.file_list_view), "readme.txt")
                .findViewById(R.id.ibtn_checked).performClick();

        GridView receivers = (GridView) main.findViewById(R.id.receiver_grid_view);
        assertEquals(2, receivers.getAdapter().getCount());
        View eveCell = find(receivers, "Eve");
        receivers.performItemClick(eveCell, receivers.indexOfChild(eveCell), 0);
        main.findViewById(R.id.send_button).performClick();

        // Send starts GoTransferService with type 0, the chosen users under the USERS extra and
        // the selected files under the FILES extra.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(GoTransferService.class.getName(), sent.getComponent().getClassName());
        assertEquals(0, sent.getIntExtra("type", -1));
        ArrayList<TUser> users = sent.getParcelableArrayListExtra("cn.m15.gotransfer.USERS");
        assertEquals(1, users.size());
        assertEquals("Bob", users.get(0).getAlias());
        ArrayList<TransferFile> files = sent.getParcelableArrayListExtra("cn.m15.gotransfer.FILES");
        assertEquals(readme.getPath(), files.get(0).path);
    }

    /**
     * Each refusal shows its toast and starts no service. With no peers at all, Send opens the
     * screen for connecting a friend instead.
     */
    @Test
    public void sendWithoutFilesOrReceiversSendsNothing() throws Exception {
        peer("aa:aa", "Bob", "127.0.0.2");
        write(new File(root, "a.txt"));
        MainActivity main = launch().get();
        // Nothing is selected yet, so Send stops at the no-files toast.
        main.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.no_files_selected), ShadowToast.getTextOfLatestToast());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        find((ViewGroup) main.findViewById(R.id.file_list_view), "a.txt").findViewById(R.id.ibtn_checked)
                .performClick();
        GridView receivers = (GridView) main.findViewById(R.id.receiver_grid_view);
        // Tapping the only peer deselects it, so Send stops at the no-receivers toast and starts
        // no service.
        receivers.performItemClick(receivers.getChildAt(0), 0, 0);
        main.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.no_receivers_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // With nobody connected, Send leads to connecting a friend.
        IpMsgEngine.getInstance().reset();
        // The screen re-reads the engine's now empty user list before Send is pressed.
        main.refreshUsers();
        main.findViewById(R.id.send_button).performClick();
        assertEquals(ConnectFriendsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- first run, storage, guide

    @Test
    public void firstRunHintsPointAtTheShareGridAndTheGuideReturnClearsThem() throws Exception {
        // With the first-run flag set before launch, a guide dialog opens. Back does not dismiss
        // it, its share button closes it and shows a showcase hint, and a "guide_over" intent
        // removes the hint.
        installApp("com.example.notes", "Notes");
        app.isFirstOrUpgraded = true;
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Back does not close the guide.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event of Back are sent, and the dialog stays open.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.guide_share_button).performClick();
        assertFalse(guide.isShowing());
        ShowcaseView hint = main.showcaseView;
        assertEquals(app.getString(R.string.hint_first_share), hint.getText());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(hint.getParent() != null);

        // The guide's last step comes back to the main screen with "guide_over".
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("guide_over", true));
        // After the new intent the hint is detached from its parent and the pager is on page 0.
        assertNull(hint.getParent());
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * The guide's cancel button clears isFirstOrUpgraded. With the flag set again, tapping one app
     * selects it, but the next tap on another app adds nothing and shows the app_first_intro hint.
     */
    @Test
    public void firstRunGuideSkipEndsTheFirstRunAndTheAppsHintPointsAtSend() throws Exception {
        installApp("com.example.notes", "Notes");
        installApp("com.example.maps", "Maps");
        app.isFirstOrUpgraded = true;
        MainActivity main = launch().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.guide_cancel_button).performClick();
        assertFalse(guide.isShowing());
        assertFalse(app.isFirstOrUpgraded);

        // Still in the first run: once an app is chosen, the next tap points at Send.
        app.isFirstOrUpgraded = true;
        // Only Notes ends up selected, so the size stays 1 after the tap on Maps.
        GridView grid = (GridView) main.findViewById(R.id.app_grid_view);
        find(grid, "Notes").performClick();
        find(grid, "Maps").performClick();
        assertEquals(1, selection.size());
        assertEquals(app.getString(R.string.app_first_intro), main.showcaseView.getText());
    }

    /**
     * In the first run, Send with a picture selected opens ConnectFriendsActivity rather than the
     * app-only guided path.
     */
    @Test
    public void firstRunSendOfAPictureConnectsAFriendInsteadOfTheAppGuide() throws Exception {
        File a = addImage("7", "Camera", "DCIM/Camera/a.jpg");
        app.isFirstOrUpgraded = true;
        MainActivity main = launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_share_button).performClick();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getTab(1).performClick();
        settle();
        find((ViewGroup) main.findViewById(R.id.bucket_list), "Camera").findViewById(R.id.folder_checkbox)
                .performClick();
        assertTrue(selection.contains(a.getPath()));
        // The guided send reads its file as an app; a picture goes to connecting a friend.
        main.findViewById(R.id.send_button).performClick();
        assertEquals(ConnectFriendsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A media row and a Music folder appear after launch. The media-mounted broadcast for the
     * storage root makes both the file tab and the media tab show them after settling.
     */
    @Test
    public void mountingStorageReloadsTheMusicAndFileTabs() throws Exception {
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        addMedia("audio", "Music/new.mp3", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
        settle();
        assertNotNull(find((ViewGroup) main.findViewById(R.id.file_list_view), "Music"));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        assertNotNull(find((ViewGroup) main.findViewById(R.id.media), "new.mp3"));
    }

    /**
     * Each file written after launch must appear in the list without any tap. The loop allows up
     * to 20 settle rounds, about 6 s, for each name.
     */
    @Test
    public void theFileListFollowsEachChangeToItsFolder() throws Exception {
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.file_list_view);
        for (String name : new String[] {"first.txt", "second.txt"}) {
            write(new File(root, name));
            for (int i = 0; i < 20 && !Screens.texts(list).contains(name); i++) {
                settle();
            }
            assertNotNull(find(list, name));
        }
    }

    // ---- dialogs

    @Test
    public void fileActionDialogOpensInstallsSharesAndDeletes() throws Exception {
        // Two finished rows with status 200 share packet 5. Reusing the ContentValues changes only
        // filename and localpath for the second insert.
        File text = write(new File(root, "GoTransfer/notes.txt"));
        File apk = write(new File(root, "GoTransfer/game.apk"));
        ContentValues row = new ContentValues();
        row.put("packet_id", 5L);
        row.put("filename", "notes.txt");
        row.put("friend", "Bob");
        row.put("status", 200);
        row.put("file_size", 64);
        row.put("created", System.currentTimeMillis());
        row.put("localpath", text.getPath());
        app.getContentResolver().insert(TransferProvider.CONTENT_URI, row);
        row.put("filename", "game.apk");
        row.put("localpath", apk.getPath());
        app.getContentResolver().insert(TransferProvider.CONTENT_URI, row);
        MainActivity main = launch().get();
        // The transfers menu item opens ConversationActivity, where each row's icon opens the
        // action dialog.
        menu(main, R.id.menu_transfers);
        Activity transfers = Screens.next();
        assertTrue(transfers instanceof ConversationActivity);
        settle();

        // Action 0 on a text file is a chooser around ACTION_VIEW with the file URI and type
        // text/plain.
        fileAction(transfers, "notes.txt", 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(text), view.getData());
        assertEquals("text/plain", view.getType());

        // Action 0 on an APK starts the install intent directly, with the package-archive type and
        // no chooser.
        fileAction(transfers, "game.apk", 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());

        // Action 2 shares by ACTION_SEND with the file URI as the stream; the chooser wrapper is
        // optional, so it is unwrapped only when present.
        fileAction(transfers, "notes.txt", 2);
        Intent share = shadowOf(app).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(text), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Action 1 deletes the file on disk and its transfer row, and shows the file_has_delete
        // toast.
        fileAction(transfers, "notes.txt", 1);
        assertFalse(text.exists());
        assertEquals(app.getString(R.string.file_has_delete), ShadowToast.getTextOfLatestToast());
        try (android.database.Cursor left = app.getContentResolver().query(TransferProvider.CONTENT_URI,
                null, "localpath=?", new String[] {text.getPath()}, null)) {
            assertEquals(0, left.getCount());
        }
    }

    /**
     * The folder holds a.jpg and b/c.jpg, so its size counts the nested file too: 2 × 64 = 128 B.
     */
    @Test
    public void longPressOnAFileShowsItsInfo() throws Exception {
        File folder = new File(root, "Holidays");
        write(new File(folder, "a.jpg"));
        write(new File(folder, "b/c.jpg"));
        MainActivity main = launch().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        settle();
        ListView list = (ListView) main.findViewById(R.id.file_list_view);
        View row = find(list, "Holidays");
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        // The listener is called directly with the row's adapter position, and it returns true
        // when it handles the long press.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0));
        settle();
        View info = dialogView(main, "dialog_file_info");
        assertEquals("Holidays", ((TextView) info.findViewById(R.id.file_name)).getText().toString());
        // file_dir shows the folder's own full path, not the path of its parent.
        assertEquals(folder.getPath(), ((TextView) info.findViewById(R.id.file_dir)).getText().toString());
        // The size of a folder counts everything in it.
        assertEquals("128 B", ((TextView) info.findViewById(R.id.file_size)).getText().toString());
    }

    /**
     * The dialog starts with the current name. Empty text disables the positive button. Saving
     * stores the name in AppConfig and in the preferences, then removes the dialog fragment.
     */
    @Test
    public void nicknameDialogSavesTheName() {
        AppConfig.getInstance().setUserName("Alice");
        MainActivity main = launch().get();
        menu(main, R.id.menu_nickname);
        settle();
        View dialog = dialogView(main, "dialog_edit_name");
        EditText input = (EditText) dialog.findViewById(R.id.nick_name_edit_text);
        assertEquals("Alice", input.getText().toString());
        input.setText("");
        assertFalse(dialog.findViewById(R.id.dialog_positive).isEnabled());
        input.setText("Bob 2");
        dialog.findViewById(R.id.dialog_positive).performClick();
        settle();
        assertEquals("Bob 2", AppConfig.getInstance().userName);
        assertEquals("Bob 2", app.getSharedPreferences("SelfName", 0).getString("username", null));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_edit_name"));
    }

    // ---- about and the other screens

    @Test
    public void aboutShowsTheVersionOpensTheMarketAndChecksForUpdates() {
        // About shows "Version " plus the version name. The market button sends a chooser around
        // the market details URI, and the check button adds one to UmengUpdateAgent.checks and
        // shows the setting_VersionNo toast.
        MainActivity main = launch().get();
        menu(main, R.id.menu_about);
        Activity about = Screens.next();
        assertTrue(about instanceof AboutActivity);
        assertEquals("Version " + GoTransferApplication.getVersionName(app),
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.go_market).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("market://details?id=cn.m15.gotransfer"), market.getData());
        int checks = UmengUpdateAgent.checks;
        about.findViewById(R.id.check).performClick();
        settle();
        assertEquals(checks + 1, UmengUpdateAgent.checks);
        assertEquals(app.getString(R.string.setting_VersionNo), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Share grid positions 0 to 3 open, in order, the friend, PC, sync and invite screens. Each
     * getNextStartedActivity call takes its own intent off the recorded list.
     */
    @Test
    public void theShareGridAndMenuOpenTheOtherScreens() {
        MainActivity main = launch().get();
        GridView share = (GridView) main.findViewById(R.id.share_grid_view);
        Class<?>[] screens = {ConnectFriendsActivity.class, ConnectPcActivity.class,
                SyncConnectFriendActivity.class, InviteFriendsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            share.performItemClick(share.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        menu(main, R.id.menu_transfers);
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume with an explicit intent, and settle() lets the
        // tabs load before the test looks at views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        settle();
        return controller;
    }

    /**
     * The menu is created once per test instance and then reused, so checked and visible states
     * carry over between menu() calls, as the select-all toggle needs.
     */
    private Menu optionsMenu;

    /** Picks the main screen's menu item id (0: none) from the menu as shown now; returns the menu. */
    private Menu menu(MainActivity main, int id) {
        // onPrepareOptionsMenu runs on every call so that item visibility follows the current page
        // before an item is picked.
        if (optionsMenu == null) {
            optionsMenu = new RoboMenu(main);
            main.onCreateOptionsMenu(optionsMenu);
        }
        main.onPrepareOptionsMenu(optionsMenu);
        if (id != 0) {
            main.onOptionsItemSelected(optionsMenu.findItem(id));
        }
        return optionsMenu;
    }

    /** Lets loaders and background tasks finish. */
    private static void settle() {
        // Fifteen rounds of idling plus a 20 ms sleep, about 300 ms, let background threads post
        // results to the main looper. An interrupt becomes a test failure.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String summary(Activity main) {
        return ((TextView) main.findViewById(R.id.selection_summary)).getText().toString();
    }

    /** The child of the list or grid whose texts contain text. */
    private static View find(ViewGroup list, String text) {
        // Only current children are scanned, so a row must be laid out on screen. On a miss the
        // error lists every text in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Screens.texts(list));
    }

    /**
     * The position is the first visible position plus the child index; with first visible 0, the
     * third child is position 2.
     */
    private static void click(AdapterView<?> list, String text) {
        View row = find(list, text);
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        settle();
    }

    /** Taps the share icon of the transfer row named name, then the action at position. */
    private static void fileAction(Activity transfers, String name, int position) {
        // The transfer list is the first ListView under the decor view. Its row's progress_icon
        // opens the dialog tagged dialog_file_action.
        ListView rows = findList((ViewGroup) transfers.getWindow().getDecorView());
        find(rows, name).findViewById(R.id.progress_icon).performClick();
        settle();
        ListView actions = findList((ViewGroup) dialogView((FragmentActivity) transfers, "dialog_file_action"));
        actions.performItemClick(actions.getChildAt(position), position, position);
        settle();
    }

    /**
     * Searches depth first in child order and returns the first ListView found. It throws when the
     * subtree has none.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ListView list = child instanceof ListView ? (ListView) child
                    : child instanceof ViewGroup ? findListOrNull((ViewGroup) child) : null;
            if (list != null) {
                return list;
            }
        }
        throw new AssertionError("no list");
    }

    /**
     * Turns a failed subtree search into null so findList can go on to the next sibling.
     */
    private static ListView findListOrNull(ViewGroup group) {
        try {
            return findList(group);
        } catch (AssertionError e) {
            return null;
        }
    }

    /**
     * Fails with the tag as the message when no fragment by that tag exists. Otherwise it returns
     * the dialog's content view.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /**
     * The label becomes the app's name, and sourceDir points at a real 64-byte file under storage.
     * The returned File has that path, which the selection uses as its key.
     */
    private File installApp(String name, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = write(new File(root, name + ".apk")).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return new File(info.applicationInfo.sourceDir);
    }

    /**
     * The row's _size is the written file's length, 64, so picture sizes add up in the summary.
     */
    private File addImage(String bucketId, String bucket, String path) throws Exception {
        File file = write(new File(root, path));
        ContentValues image = new ContentValues();
        image.put("bucket_id", bucketId);
        image.put("bucket_display_name", bucket);
        image.put("_data", file.getPath());
        image.put("_size", file.length());
        MediaStoreFixture.add("images", image);
        return file;
    }

    /**
     * Duration is in milliseconds. Every row has the same artist, so a test can tell that the
     * duration is shown and not the artist.
     */
    private File addMedia(String table, String path, long duration) throws Exception {
        File file = write(new File(root, path));
        ContentValues values = new ContentValues();
        values.put("_display_name", file.getName());
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("duration", duration);
        values.put("artist", "Some Band");
        MediaStoreFixture.add(table, values);
        return file;
    }

    /**
     * Puts the peer straight into the engine's user map keyed by MAC; a second peer with the same
     * MAC replaces the first.
     */
    private static TUser peer(String mac, String alias, String ip) {
        TUser user = new TUser();
        user.setMac(mac);
        user.setAlias(alias);
        user.setIp(ip);
        IpMsgEngine.getInstance().getUsers().put(mac, user);
        return user;
    }

    /**
     * Creates the missing parent folders and writes 64 zero bytes, the unit for every size checked
     * in this class.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }
}
