/*
 * Exercises the transfer-record flow under Robolectric. Each test feeds peer events into the
 * entity TransferManager singleton from a background thread, lets the refresher write rows through
 * TransferProvider, then opens ConversationActivity and checks its rows, labels and buttons. Rows
 * are read back as status/whole_status strings, and the screen is read only after a forced list
 * layout. Process-wide singletons are emptied before and after every test, and Bob is registered
 * again each time. Every asynchronous outcome is waited for by polling the main looper against a
 * ten-second deadline.
 */
package cn.m15.gotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m15.gotransfer.sdk.database.DbHelper;
import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.EntityRefresher;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.sdk.entity.TransferMessage;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.GroupInfo;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.ui.activity.ConversationActivity;
import cn.m15.gotransfer.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.TransferSession;

/**
 * Transfer records: events fed in through sdk.entity.TransferManager as the engine feeds them,
 * the rows they write, the transfers screen and its row buttons, and the progress notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRecordsTest {
    /**
     * Key under which Bob is put into the engine's users map; every GroupInfo and saved
     * TransferMessage here carries the same value, tying them to that entry.
     */
    private static final String MAC = "02:00:00:00:00:0b";
    private Application app;
    /**
     * The entity-level TransferManager; the ipmsg one holding the receive tasks shares its simple
     * name, so it is always written out in full here.
     */
    private final TransferManager events = TransferManager.getInstance();

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clear();
        TUser bob = new TUser();
        bob.setMac(MAC);
        bob.setIp("127.0.0.2");
        bob.setUserName("Bob");
        bob.setAlias("Bob");
        IpMsgEngine.getInstance().getUsers().put(MAC, bob);
    }

    /**
     * Static singletons outlive a test's application: the database helper, the refresher's
     * polling flag, the sync screen's poller, the event queue and active ids, the receive tasks
     * and the peers. Cleared after each test too, so that no polling thread of this test drains
     * another test's events.
     */
    @After
    public void clear() throws Exception {
        // The database helper singleton is reached by reflection on its private static field; it
        // is closed and nulled so no connection opened under an earlier test's application carries
        // over.
        Field helper = Class.forName("cn.m15.gotransfer.sdk.database.TransferDbHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
            helper.set(null, null);
        }
        // The sync screen's poller drains the same queue; one left running would take the events.
        TransferSession.getInstance().stop();
        // The refresher is a singleton; its private running flag is forced off here and read back
        // the same way by isPolling.
        EntityRefresher refresher = EntityRefresher.getInstance();
        set(EntityRefresher.class, refresher, "running", false);
        refresher.setDataChangeListener(null);
        // The listener is detached and refresh set to true, so every test starts from the same
        // refresher settings.
        refresher.setRefresh(true);
        // Queued events are discarded first, then active ids are removed one per pass until
        // getActiveCount reports zero; the tests assert that count to check that transfers ended.
        events.drainMessages();
        while (events.getActiveCount() > 0) {
            events.removeActiveId(events.nextActiveId(0, false));
        }
        // Drops the quiet receive tasks that offerOnly registered, so task(packetNo) cannot find
        // one left by another test.
        cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().getTasks().clear();
        IpMsgEngine.getInstance().getUsers().clear();
    }

    /**
     * The menu path and the offer's own path must both lead to ConversationActivity.
     */
    @Test
    public void offerWritesRowsAndItsBroadcastOpensTheTransfersScreenAsTheMainMenuDoes() {
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        // The loop body is empty on purpose: each condition call pops one started activity or
        // service, so it empties both queues and the next read sees only what the menu click
        // started.
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
        }
        shadowOf(main).clickMenuItem(R.id.menu_transfers);
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Two files give two rows under one packet; both stay 100/100 until the user answers.
        offer(7001, "report.pdf", "notes.txt");
        await("two rows waiting", () -> states(7001).equals("100/100,100/100"));
        // Idling the main looper delivers what the offer posted: first GoTransferService with type
        // 1, then the screen.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GoTransferService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("type", -1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());

        Activity screen = Screens.start(opened);
        await("rows on screen", () -> shown(screen).containsAll(List.of("From Bob", "Accept",
                "Reject", "report.pdf", "notes.txt", "Waiting for you to accept")));
        // A waiting offer offers Accept and Reject but no Cancel.
        assertFalse(shown(screen).contains("Cancel"));
    }

    /**
     * Accepting moves the row to 102/102; receive and progress events then drive the progress bar,
     * and completion leaves 200/203.
     */
    @Test
    public void acceptHandsTheOfferToItsReceiveTaskAndProgressThenCompletionShowOnTheRow() throws Exception {
        offer(7002, "report.pdf");
        ConversationActivity screen = open();
        await("accept shown", () -> shown(screen).contains("Accept"));
        row(screen, 0).findViewById(R.id.receive).performClick();
        await("accepted", () -> task(7002).started && states(7002).equals("102/102"));

        File local = new File(app.getExternalFilesDir(null), "report.pdf");
        // 500 of 1000 bytes is expected to show as 50 on the row's progress bar, i.e. 500 * 100 /
        // 1000.
        engine(() -> {
            events.onFileReceive(7002, "/sdcard/report.pdf", local.getPath(), 1000);
            events.onFileProgress(7002, "/sdcard/report.pdf", local.getPath(), 500, 1000);
        });
        await("receiving", () -> shown(screen).containsAll(List.of("Receiving", "Cancel"))
                && ((ProgressBar) row(screen, 0).findViewById(R.id.progress_bar)).getProgress() == 50);

        engine(() -> {
            events.onFileProgress(7002, "/sdcard/report.pdf", local.getPath(), 1000, 1000);
            events.onFileComplete(7002);
        });
        // After completion the row reads 200/203 and shows its progress icon, which the
        // file-action test later clicks.
        await("received", () -> states(7002).equals("200/203")
                && row(screen, 0).findViewById(R.id.progress_icon).getVisibility() == View.VISIBLE);
        assertFalse(shown(screen).contains("Cancel"));
        assertEquals(0, events.getActiveCount());
    }

    /**
     * One Reject click ends every file of the packet, not only the clicked row, and the receive
     * task is never started.
     */
    @Test
    public void rejectEndsTheOfferAsRejected() {
        offer(7003, "report.pdf", "notes.txt");
        ConversationActivity screen = open();
        await("reject shown", () -> shown(screen).contains("Reject"));
        row(screen, 0).findViewById(R.id.reject).performClick();
        // Both rows become 204/204, the code the label table maps to "Rejected".
        await("rejected", () -> states(7003).equals("204/204,204/204")
                && shown(screen).contains("Rejected") && !shown(screen).contains("Accept"));
        assertEquals(0, events.getActiveCount());
        assertFalse(task(7003).started);
    }

    /**
     * Cancel is only offered once the receive has started (102/102); clicking it reaches the quiet
     * task's cancel and rewrites both codes to 202.
     */
    @Test
    public void cancelDuringAReceiveStopsItsTaskAndMarksTheRowsCancelled() {
        offer(7004, "report.pdf");
        ConversationActivity screen = open();
        await("accept shown", () -> shown(screen).contains("Accept"));
        row(screen, 0).findViewById(R.id.receive).performClick();
        await("cancel shown", () -> states(7004).equals("102/102") && shown(screen).contains("Cancel"));
        row(screen, 0).findViewById(R.id.cancel).performClick();
        await("cancelled", () -> task(7004).cancelled && states(7004).equals("202/202")
                && shown(screen).contains("Transfer cancelled"));
        // The task's own cancel event (packet 205) is drained too; the rows stay cancelled.
        await("queue drained", () -> !isPolling());
        // Read again after polling stops, so an event drained late could not have overwritten the
        // cancelled state.
        assertEquals("202/202", states(7004));
        assertEquals(0, events.getActiveCount());
    }

    /**
     * The error names only the first file; the abort then ends the packet, so the two rows end
     * differently: 205/201 and 206/201.
     */
    @Test
    public void lostConnectionEndsTheFileAsLostAndTheRestOfTheAbortedPacketAsFailed() {
        offer(7008, "report.pdf", "notes.txt");
        engine(() -> {
            events.onReceiveError(7008, "/sdcard/report.pdf");
            events.onFileAbort(7008);
        });
        await("aborted", () -> states(7008).equals("205/201,206/201"));
        ConversationActivity screen = open();
        // The screen shows the per-file labels, "Connection lost" and "Transfer failed", not the
        // "Sent" that code 201 maps to in the label table.
        await("labels", () -> shown(screen).containsAll(List.of("Connection lost", "Transfer failed")));
        assertFalse(shown(screen).contains("Sent"));
    }

    @Test
    public void cancelOfASentOfferNotAnsweredYetWithdrawsItAndMarksItsRowsCancelled() {
        // The send side as ipmsg.TransferManager.startTransferToUsers writes it: a packet number,
        // an active id and the rows of message 101/101.
        ArrayList<TransferFile> files = files("report.pdf");
        // The packet number comes from the same engine counter the send side uses, so it cannot
        // collide with the fixed numbers used by the receive tests.
        long packetNo = IpMsgEngine.getInstance().nextPacketNo(false, "127.0.0.2", "", 0, files);
        TransferMessage sent = events.messagePool.obtain();
        sent.packetNo = packetNo;
        sent.receiverName = "Bob";
        sent.macAddress = MAC;
        sent.wholeStatus = 101;
        sent.status = 101;
        sent.files = files;
        // The active id is what the withdrawal must remove; the final assertion checks the count
        // is back to zero.
        events.addActiveId(packetNo);
        DbHelper.saveMessages(app, List.of(sent), null);
        ConversationActivity screen = open();
        await("sent row", () -> shown(screen).containsAll(List.of("Send to Bob", "Waiting for the receiver", "Cancel")));
        row(screen, 0).findViewById(R.id.cancel).performClick();
        await("withdrawn", () -> states(packetNo).equals("202/202") && shown(screen).contains("Transfer cancelled"));
        assertEquals(0, events.getActiveCount());
    }

    @Test
    public void autoAcceptSettingStartsTheReceiveWithoutButtons() {
        // commit rather than apply, so the setting is written before the offer arrives and the
        // screen opens.
        app.getSharedPreferences("gotransfer_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("gotransfer_auto_receive_files", true).commit();
        offer(7005, "report.pdf");
        ConversationActivity screen = open();
        await("auto accepted", () -> task(7005).started && states(7005).equals("102/102"));
        assertFalse(shown(screen).contains("Accept"));
        assertTrue(shown(screen).contains("Receiving"));
    }

    /**
     * Two offers arrive while the screen's background work is held back, so the first row is bound
     * twice before its auto-accept runs; only one receive must start for it.
     */
    @Test
    public void autoAcceptStartsOneReceiveThoughItsRowIsBoundAgainFirst() {
        app.getSharedPreferences("gotransfer_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("gotransfer_auto_receive_files", true).commit();
        // The screen's tasks wait here, so that a second offer's refresh binds the row again first.
        List<Runnable> queued = new ArrayList<>();
        // From here on, AsyncTasks are only queued in this list, and the test decides when each
        // one runs.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ConversationActivity screen = open();
        // Runs the screen's initial tasks, each on its own thread, so only work caused by the
        // offers stays in the list.
        queued.forEach(TransferRecordsTest::engine);
        queued.clear();
        offer(7011, "report.pdf");
        // Waits until the first offer's row is bound and its auto-accept work is queued.
        await("bound", () -> shown(screen).contains("report.pdf") && !queued.isEmpty());
        offer(7012, "notes.txt");
        await("bound again", () -> shown(screen).contains("notes.txt"));
        // Runs only the first queued task, then completes packet 7011 before anything else may
        // run.
        engine(queued.remove(0));
        File local = new File(app.getExternalFilesDir(null), "report.pdf");
        engine(() -> {
            events.onFileReceive(7011, "/sdcard/report.pdf", local.getPath(), 1000);
            events.onFileProgress(7011, "/sdcard/report.pdf", local.getPath(), 1000, 1000);
            events.onFileComplete(7011);
        });
        await("received", () -> states(7011).equals("200/203"));
        // Iterates over a copy, since the tasks may queue further work into the list while they
        // run.
        new ArrayList<>(queued).forEach(TransferRecordsTest::engine);
        await("other offer accepted", () -> states(7012).equals("102/102"));
        // 7011 keeps its finished codes after the remaining queued work runs, so binding it a
        // second time started no second receive.
        assertEquals("200/203", states(7011));
    }

    /**
     * Covers a finished row: tapping it opens the file, and its action list deletes both the file
     * and its record.
     */
    @Test
    public void receivedFileOpensFromItsRowAndItsActionsDeleteFileAndRecord() throws Exception {
        File local = new File(app.getExternalFilesDir(null), "notes.txt");
        // Five bytes are written so the file matches the size of 5 reported in the receive events
        // below.
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("hello".getBytes());
        }
        offer(7006, "notes.txt", "other.txt");
        engine(() -> {
            events.onFileReceive(7006, "/sdcard/notes.txt", local.getPath(), 5);
            events.onFileProgress(7006, "/sdcard/notes.txt", local.getPath(), 5, 5);
            events.onFileComplete(7006);
        });
        // Only notes.txt was received (200/203); other.txt was never sent, yet its row still ends
        // at 203/203.
        await("completed", () -> states(7006).equals("200/203,203/203"));
        ConversationActivity screen = open();
        await("finished row", () -> shown(screen).contains("Finished"));

        // The finished row's tap starts a chooser; the ACTION_VIEW for the local file is wrapped
        // in its EXTRA_INTENT.
        row(screen, 0).findViewById(R.id.cancel_layout).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());

        row(screen, 0).findViewById(R.id.progress_icon).performClick();
        // Idles the looper so the dialog fragment's transaction is committed before it is looked
        // up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment actions = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("dialog_file_action");
        ListView list = find(actions.getDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 of the action list is the delete action; only the notes.txt row may go,
        // leaving other.txt's 203/203.
        list.performItemClick(list, 1, 1);
        await("deleted", () -> states(7006).equals("203/203") && !shown(screen).contains("notes.txt"));
        assertFalse(local.exists());
    }

    @Test
    public void notificationShowsTheRunningReceiveAndTheServiceStopsAfterThreeIdleChecks() throws Exception {
        // offerOnly skips the direct refresh, so the 100/100 rows asserted below can only have
        // been written by the service's own start command.
        offerOnly(7007, "report.pdf");
        GoTransferService service = Robolectric.buildService(GoTransferService.class,
                new Intent(app, GoTransferService.class).putExtra("type", 1)).create().startCommand(0, 1).get();
        assertEquals("100/100", states(7007));
        // 250 of 1000 bytes is expected as 25 on the notification's progress bar.
        engine(() -> {
            events.onFileReceive(7007, "/sdcard/report.pdf", "/x/report.pdf", 1000);
            events.onFileProgress(7007, "/sdcard/report.pdf", "/x/report.pdf", 250, 1000);
        });
        await("receiving", () -> states(7007).equals("102/102"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View[] content = new View[1];
        // The notification's remote views are applied into a throwaway FrameLayout to read their
        // text; content is a one-element array so the lambda can pass the inflated view out.
        await("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1
                && "Receiving report.pdf".equals(((TextView) (content[0] = shadowOf(notifications)
                .getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app)))
                .findViewById(R.id.progress_text)).getText().toString()));
        assertEquals(25, ((ProgressBar) content[0].findViewById(R.id.progress_bar)).getProgress());

        engine(() -> {
            events.onFileProgress(7007, "/sdcard/report.pdf", "/x/report.pdf", 1000, 1000);
            events.onFileComplete(7007);
        });
        // After completion the notification must be gone and the service must stop itself once
        // idleCount reaches at least 3.
        await("notification gone", () -> shadowOf(notifications).getAllNotifications().isEmpty());
        await("service stopped", () -> shadowOf(service).isStoppedBySelf());
        assertFalse(service.running);
        assertTrue(service.idleCount >= 3);
    }

    /**
     * Rows are inserted straight through the provider, with status equal to whole_status, so every
     * code in the table is checked for its label without any events.
     */
    @Test
    public void eachStatusCodeHasItsLabelOnTheScreen() {
        int[] codes = {101, 103, 201, 202, 203, 204, 205, 206};
        String[] labels = {"Waiting for the receiver", "Sending", "Sent", "Transfer cancelled",
                "Finished", "Rejected", "Connection lost", "Transfer failed"};
        for (int i = 0; i < codes.length; i++) {
            ContentValues row = new ContentValues();
            row.put("packet_id", 7100 + i);
            row.put("filename", "f" + codes[i]);
            row.put("is_send", 1);
            row.put("friend", "Bob");
            row.put("mac_address", MAC);
            row.put("status", codes[i]);
            row.put("whole_status", codes[i]);
            // Rising created times fix the order: the list shows newest first, so codes[0] sits at
            // the last position and codes[7] at position 0.
            row.put("created", 1000L + i);
            app.getContentResolver().insert(TransferProvider.CONTENT_URI, row);
        }
        ConversationActivity screen = open();
        await("rows", () -> ((ListView) screen.findViewById(R.id.conversation_list)).getCount() == codes.length);
        for (int i = 0; i < codes.length; i++) {
            // newest first
            View row = row(screen, codes.length - 1 - i);
            assertEquals("f" + codes[i], ((TextView) row.findViewById(R.id.file_name)).getText().toString());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.hint_text)).getText().toString());
        }
        assertTrue(shown(screen).contains("Send to Bob"));
    }

    // ---- helpers

    /**
     * The peer's offer, delivered on a thread of its own as IpMsgEngine delivers it; IpMsgEngine
     * then starts GoTransferService (type 1), whose refresh writes the records (run here directly,
     * the service itself is run by the notification test).
     */
    private void offer(long packetNo, String... names) {
        // The direct refresh writes the records the way the service's refresh does, without
        // starting the service.
        offerOnly(packetNo, names);
        EntityRefresher.getInstance().refresh(app);
    }

    /**
     * The offer goes in on its own thread; a quiet receive task is then registered under the same
     * packet number.
     */
    private void offerOnly(long packetNo, String... names) {
        ArrayList<TransferFile> files = files(names);
        engine(() -> events.onFileOffer(new GroupInfo(packetNo, MAC, "Bob"), files));
        // The receive task stays off the network: accept and cancel reach it, its run does nothing.
        FileTransferTask quiet = new FileTransferTask(packetNo, "127.0.0.2", files) {
            @Override
            public void run() {
            }
        };
        // With the entity TransferManager as listener, events the task raises go back into the
        // same queue the refresher drains.
        quiet.setListener(events);
        cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().getTasks().put(packetNo, quiet);
    }

    /**
     * Every file is reported as 1000 bytes at /sdcard/name; the receive events in the tests use
     * the same paths and sizes.
     */
    private static ArrayList<TransferFile> files(String... names) {
        ArrayList<TransferFile> files = new ArrayList<>();
        for (String name : names) {
            TransferFile file = new TransferFile();
            file.name = name;
            file.path = "/sdcard/" + name;
            file.size = 1000;
            file.fileType = 3;
            files.add(file);
        }
        return files;
    }

    /**
     * Runs the work on a new thread and joins it, so callers continue only after the events have
     * been queued, while the main looper stays free.
     */
    private static void engine(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Started through Screens, so the activity is created and shown before its list is read.
     */
    private ConversationActivity open() {
        return (ConversationActivity) Screens.start(new Intent(app, ConversationActivity.class));
    }

    /**
     * Returns null for a packet with no registered task; the tests dereference it only after
     * offerOnly has put one.
     */
    private static FileTransferTask task(long packetNo) {
        return cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().getTask(packetNo);
    }

    /**
     * Reads the refresher's private running flag; false means it is not polling the event queue.
     */
    private static boolean isPolling() {
        try {
            Field running = EntityRefresher.class.getDeclaredField("running");
            running.setAccessible(true);
            return running.getBoolean(EntityRefresher.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** "status/whole_status" of each row of the packet, in _id order. */
    private String states(long packetNo) {
        // Rows are ordered by _id, i.e. insertion order, so for an offer they follow its file
        // order; a packet with no rows gives an empty string.
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = app.getContentResolver().query(TransferProvider.CONTENT_URI,
                new String[]{"status", "whole_status"}, "packet_id=?", new String[]{"" + packetNo}, "_id")) {
            while (cursor.moveToNext()) {
                text.append(text.length() > 0 ? "," : "").append(cursor.getInt(0)).append('/')
                        .append(cursor.getInt(1));
            }
        }
        return text.toString();
    }

    /** The visible texts after a layout pass of the list (the looper alone does not lay it out). */
    private static List<String> shown(Activity screen) {
        // Laying out row 0 first makes the list create its children, so the texts read afterwards
        // include the rows.
        row(screen, 0);
        return Screens.texts(screen);
    }

    /**
     * Measures the list at an exact 480 by 4000, tall enough for every row used here, and returns
     * the child for the adapter position, or null if that position is not laid out.
     */
    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.conversation_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Depth-first search returning the first view of the given type, the view itself included, or
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each round idles the main looper before testing, so posted work is applied first; on a miss
     * it sleeps 50 ms, and past ten seconds fail throws and ends the loop.
     */
    private static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Sets a possibly private field by reflection; target is null for a static field.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
