/*
 * Shows one row per data type during a sync between two devices, and keeps each row's text, icon
 * and click action in step with transfer and import events. Transfer events arrive through
 * onMessage. It adds rows when files are offered or accepted, tracks per-type file counts and
 * bytes, and moves each type's entry in itemStatus forward. Types 6 to 10 start an import once
 * their file reaches status 200; the import's onSyncProgress and onSyncEnd callbacks post
 * runnables to the rows and add an entry to a JSON log file that is kept newest first. syncState
 * and runningCount decide what the action button and the back key do, and row statuses, received
 * paths and files are carried across recreation through the saved instance state.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferMessage;
import cn.m15.gotransfer.sdk.entity.TypeStats;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.ui.fragment.dialog.CommonDialogFragment;
import cn.m15.gotransfer.utils.FileOpenHelper;
import cn.m15.gotransfer.utils.FileShareHelper;
import cn.m15.gotransfer.utils.FormatUtils;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.SyncState;
import unnamed.TransferSession;
import unnamed.MsgListener;
import unnamed.LogUtil;
import unnamed.StorageUtil;
import unnamed.TaskFactory;
import unnamed.ImportResult;
import unnamed.SyncTask;
import unnamed.SyncLogEntry;
import unnamed.SyncCallback;

public class SyncConversationActivity extends BaseActivity implements View.OnClickListener, MsgListener, SyncCallback{
    /**
     * Latest status per sync type, indexed by type 0 to 10. A value below 200 means that type is
     * still in progress. Within onMessage a value is only ever raised, so a late message cannot
     * move a row backwards.
     */
    private int itemStatus[];
    private TransferSession syncManager;
    private Button actionButton;
    private LinearLayout container;
    /**
     * Row views keyed by sync type. queueFiles adds a row only when none exists, so each type has
     * at most one row.
     */
    private SparseArray itemViews;
    /**
     * Number of files of each type whose message status reached 200 or more, compared with the
     * type's total count to tell when the type is done.
     */
    private SparseIntArray itemCounts;
    /**
     * Bytes of the finished files of each type, stored as Long. The in-flight file's size is added
     * on top of this to get the row percent.
     */
    private SparseArray itemBytes;
    private LayoutInflater inflater;
    /**
     * Whole-sync state. Below 200 the sync is running. 200 and 201 are normal ends that lead back
     * to MainActivity, 202 is set after restoring from saved state, and 204 is set by cancelSync.
     */
    private int syncState;
    private TransferFileManager transferManager;
    /**
     * First local path received for music and for video, opened when the finished row of that type
     * is clicked.
     */
    private String receivedMusicPath, receivedVideoPath;
    private boolean isSend;
    /**
     * Count of imports started by startImport. updateActionButton and onResult read it to tell
     * whether imports are still running.
     */
    AtomicInteger runningCount = new AtomicInteger(0);
    private String peerIp;
    /**
     * Used with peerIp by cancelSync to cancel the matching transfer on the IpMsgEngine.
     */
    long packetNo;
    private File logFile;
    /**
     * onSyncEnd builds the same path again before it appends to the log.
     */
    private String logPath = StorageUtil.getDirectory(3) + "sync_log.txt";

    /**
     * Redraws a type's row for an import task. Status 1 shows the running percent, and status 2
     * shows the outcome; other status values and types without a row change nothing.
     */
    void updateItemStatus(int syncType, int status, int percent, ImportResult result) {
        View view = (View) itemViews.get(syncType);

        if (view != null) {
            TextView tvAction = (TextView) view.findViewById(R.id.duration);
            TextView tvProgress = (TextView) view.findViewById(R.id.file_name);
            if (status == 1) {
                tvAction.setText(percent + "%");
                tvAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvProgress.setText(this.getString(R.string.sync_sending) + this.getTypeName(syncType));
            } else if (status == 2) {
                tvAction.setText("");
                if (result != null) {
                    // Duplicates count as done. For example, 5 successes, 2 duplicates and 1
                    // failure give doneCount 7 and failCount 1. failCount goes in as the size
                    // argument, so setStatusText appends it after the size prefix.
                    int doneCount = result.successCount + result.replicatedCount;
                    int failCount = result.failedCount;
                    this.setStatusText(tvProgress, syncType, false, doneCount, failCount);
                    // Any failure or duplicate marks the row as failed, and tapping the action
                    // then opens the log through the listener.
                    if (result.failedCount != 0 || result.replicatedCount != 0) {
                        this.bindItemAction(syncType, view, false);
                        tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed, 0, 0, 0);
                        tvAction.setOnClickListener(new SyncConversationLogClickListener(this));
                    } else {
                        this.bindItemAction(syncType, view, true);
                        tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_success, 0, 0, 0);
                    }
                } else {
                    // Without a result the row falls back to its plain name and file icon, with
                    // the log button listener on the action.
                    tvProgress.setText(this.getTypeName(syncType));
                    tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file, 0, 0, 0);
                    tvAction.setOnClickListener(new SyncConversationLogButtonListener(this));
                }
            }

        }
    }

    /**
     * Makes the row clickable and stores its type and outcome in view tags that onClick reads
     * back. Transfer rows pass null as the outcome.
     */
    private void bindItemAction(int syncType, View view, Boolean success) {
        view.setTag(R.id.source_type, syncType);
        view.setTag(R.id.result_success, success);
        view.setOnClickListener(this);
    }

    /**
     * Draws a row from msg.status. 102 and 103 show a percent, 200 is a sent summary, 201 is a
     * received summary, and anything above 201 is a neutral row. Any other code, such as 100 or
     * 101, leaves the row unchanged.
     */
    private void updateItemProgress(int syncType, TransferMessage msg, int percent) {
        View view = (View) this.itemViews.get(syncType);
        if (view != null) {
            TextView tvAction = (TextView) view.findViewById(R.id.duration);
            TextView tvProgress = (TextView) view.findViewById(R.id.file_name);
            if (msg.status != 102 && msg.status != 103) {
                if (msg.status == 200) {
                    Log.d("itemcount2", "" + transferManager.getCount(syncType));
                    this.setStatusText(tvProgress, syncType, false, transferManager.getCount(syncType), 0);
                    tvAction.setText("");
                    tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sync_item_done, 0, 0, 0);
                    // Only a sent row (200) becomes clickable here. Received rows get no click
                    // action from this method.
                    bindItemAction(syncType, view, null);
                } else if (msg.status == 201) {
                    this.setStatusText(tvProgress, syncType, true, transferManager.getCount(syncType), 0);
                    tvAction.setText("");
                    tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_got_file, 0, 0, 0);
                } else if (msg.status > 201) {
                    tvProgress.setText(this.getTypeName(syncType));
                    tvAction.setText("");
                    tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file, 0, 0, 0);
                }
            } else {
                if (percent == -1) {
                    // A percent of -1 asks for it to be computed from the message. For example,
                    // 300 bytes transferred of a type totalling 1200 gives 25.
                    percent = (int) (msg.transferSize * 100.0 / this.transferManager.getTypeTotalSize(syncType));
                }

                tvAction.setText(percent + "%");
                tvAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvProgress.setText((msg.status == 102 ? this.getString(R.string.sync_encrypting) : this.getString(R.string.sync_decrypting)) + this.getTypeName(syncType));
            }

        }
    }

    /**
     * Adds a waiting row for each file type that has files in the manager and no row yet, then
     * records msgStatus as that type's status.
     */
    private void queueFiles(int msgStatus, boolean showNotification) {
        Iterator iterator = transferManager.dbFiles.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            TransferFile file = (TransferFile) entry.getValue();
            TypeStats typeStats = (TypeStats) this.transferManager.typeStats.get(file.fileType, null);
            // With 101 (accept) only unchecked files count, and with 100 (offer) only checked
            // files count. This means onMessage must mark offered files as checked before calling.
            if (typeStats != null && typeStats.count > 0 && this.itemViews.get(typeStats.fileType, null) == null && ((msgStatus == 101 && !file.isChecked) || (msgStatus == 100 && file.isChecked))) {
                this.addItemView(typeStats.fileType);
                this.itemStatus[typeStats.fileType] = msgStatus;
            }
        }

        // The receive dialog is shown only for an offer, and only when called from a live message,
        // not from state restoration.
        if (showNotification && msgStatus == 100) {
            FileShareHelper.showReceiveDialog(this);
        }

    }

    /**
     * Builds "prefix count type", and if size is above 0 adds the size prefix and size, then
     * colours part of the text with the file_count colour.
     */
    private void setStatusText(TextView tvProgress, int syncType, boolean received, int count, int size) {
        String prefix = received ? this.getString(R.string.sync_received) : this.getString(R.string.sync_sent);
        String txtCount = FormatUtils.formatCount(syncType, count);
        String txtType = FormatUtils.getTypeLabel(this, syncType);
        String txtSize = FormatUtils.formatCount(syncType, size);
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(" ").append(txtCount).append(" ").append(txtType);
        if (size > 0) {
            sb.append(", ").append(this.getString(R.string.status_size_prefix)).append(txtSize);
        }

        SpannableString ss = new SpannableString(sb);
        ForegroundColorSpan fcs = new ForegroundColorSpan(this.getResources().getColor(R.color.file_count));
        if (size <= 0) {
            // Without a size, the coloured range is the count with the space on each side. For
            // example, "Sent 12 files" colours characters 4 to 8, which is " 12 ".
            ss.setSpan(fcs, prefix.length(), sb.length() - txtType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(fcs, prefix.length(), prefix.length() + txtCount.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(fcs, sb.length() - txtSize.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvProgress.setText(ss);
    }

    // Writes a new JSON entry at the top of the log file, copying the old content through a temp file.
    private void appendSyncLog(String typeName, int zipType,  ImportResult result) {
        // Locked on the activity so that two calls cannot interleave their reads and rewrites of
        // the same log file.
        synchronized (this) {
            try {
                File tempFile = File.createTempFile("temp", null);
                // logFile must already name an existing file. onSyncEnd sets it and creates the
                // file before it calls here.
                FileReader in1 = new FileReader(this.logFile);
                FileWriter out = new FileWriter(tempFile, true);

                BufferedReader in2;
                String str;
                for (in2 = new BufferedReader(in1); (str = in2.readLine()) != null; out.write("\n")) {
                    str = new String(str.getBytes(), "utf-8");
                    out.write(str);
                }

                in2.close();
                out.close();
                StringBuilder details = new StringBuilder();
                String successText;
                String totalText;
                String failText;
                String skipText;
                if (result != null) {
                    // For example, 5 successes, 2 duplicates and 3 failures give a total of 10,
                    // and each count is formatted with the type name.
                    int total = result.successCount + result.replicatedCount + result.failedCount;
                    totalText = String.format(this.getResources().getString(R.string.log_total), total, typeName);
                    successText = String.format(this.getResources().getString(R.string.log_success), result.successCount, typeName);
                    skipText = String.format(this.getResources().getString(R.string.log_skip), result.replicatedCount, typeName);
                    failText = String.format(this.getResources().getString(R.string.log_fail), result.failedCount, typeName);
                    ArrayList messages = result.failedItems;
                    if (messages != null && messages.size() > 0) {
                        details.append(this.getResources().getString(R.string.log_detail)).append("\n");
                        Iterator messageIterator = messages.iterator();

                        while (messageIterator.hasNext()) {
                            String message = (String) messageIterator.next();
                            // Failed item messages are appended back to back, with nothing added
                            // between them, under the detail heading.
                            details.append(message);
                        }
                    }
                } else {
                    // With no result, every file of the type counts as failed. The total and the
                    // fail count are both the manager's count for zipType, and success and skip
                    // are 0.
                    int count = TransferFileManager.getInstance().getCount(zipType);
                    totalText = String.format(this.getResources().getString(R.string.log_total), count, typeName);
                    successText = String.format(this.getResources().getString(R.string.log_success), 0, typeName);
                    skipText = String.format(this.getResources().getString(R.string.log_skip), 0, typeName);
                    failText = String.format(this.getResources().getString(R.string.log_fail), count, typeName);
                    details.append("\n");
                }

                Date now = new Date();
                // The no-argument SimpleDateFormat uses the default locale's short date and time
                // pattern.
                DateFormat dateFormat = new SimpleDateFormat();
                String dateText = dateFormat.format(now);
                SyncLogEntry logEntry = new SyncLogEntry();
                logEntry.typeName = typeName;
                logEntry.date = dateText;
                logEntry.totalText = totalText;
                logEntry.successText = successText;
                logEntry.failText = failText;
                logEntry.skipText = skipText;
                logEntry.details = details.toString();
                String json = JSON.toJSONString(logEntry);
                // At this point the old lines exist only in tempFile, so the log can be deleted
                // and recreated with the new JSON line written first and the old lines after it.
                this.logFile = new File(this.logPath);
                FileReader in3 = new FileReader(tempFile);
                if (this.logFile.exists()) {
                    this.logFile.delete();
                }

                this.logFile.createNewFile();
                FileWriter out2 = new FileWriter(this.logFile, true);
                in2 = new BufferedReader(in3);
                json = new String(json.getBytes(), "utf-8");
                out2.write(json);
                out2.write("\n");

                String string;
                while ((string = in2.readLine()) != null) {
                    string = new String(string.getBytes(), "utf-8");
                    out2.write(string);
                    out2.write("\n");
                }

                out2.close();
                in2.close();
                tempFile.delete();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Inflates a waiting row, uses the type as the view id, adds it to the container and records
     * it in itemViews. The row has no click action until bindItemAction runs.
     */
    private void addItemView(int syncType) {
        View itemView = this.inflater.inflate(R.layout.list_item, null);
        itemView.setId(syncType);
        TextView file_count = (TextView) itemView.findViewById(R.id.duration);
        file_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_wait, 0, 0, 0);
        TextView tvProgress = (TextView) itemView.findViewById(R.id.file_name);
        tvProgress.setText(this.getTypeName(syncType));
        // Types not listed here, such as 3 and 5, get no type icon. getTypeName also returns an
        // empty string for them.
        switch (syncType) {
            case 0:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
                break;
            case 1:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_video, 0, 0, 0);
                break;
            case 2:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_music, 0, 0, 0);
                break;
            case 4:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_application, 0, 0, 0);
                break;
            case 6:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_contact, 0, 0, 0);
                break;
            case 7:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sms, 0, 0, 0);
                break;
            case 8:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calllog, 0, 0, 0);
                break;
            case 9:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bookmarks, 0, 0, 0);
                break;
            case 10:
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_calender, 0, 0, 0);
        }

        this.container.addView(itemView);
        this.itemViews.put(syncType, itemView);
    }

    private String getTypeName(int syncType) {
        String typename = "";
        switch (syncType) {
            case 0:
                typename = this.getString(R.string.sync_files);
                break;
            case 1:
                typename = this.getString(R.string.sync_videos);
                break;
            case 2:
                typename = this.getString(R.string.sync_musics);
                break;
            case 4:
                typename = this.getString(R.string.sync_apps);
                break;
            case 6:
                typename = this.getString(R.string.sync_contacts);
                break;
            case 7:
                typename = this.getString(R.string.sync_smslist);
                break;
            case 8:
                typename = this.getString(R.string.sync_calllog);
                break;
            case 9:
                typename = this.getString(R.string.sync_bookmarks);
                break;
            case 10:
                typename = this.getString(R.string.sync_calender_records);
        }

        return typename;
    }

    /**
     * Stops the shared session and then marks the service as not running through setSyncStopped.
     */
    private void stopSync() {
        this.syncManager.stop();
        this.setSyncStopped(true);
    }

    private void setSyncStopped(boolean stopped) {
        this.setServiceRunning(!stopped);
    }

    /**
     * The counter is raised and the button refreshed before the task is made, so the button shows
     * the busy state from the start of the import.
     */
    private void startImport(int syncType) {
        this.runningCount.incrementAndGet();
        this.updateActionButton();
        SyncTask task = TaskFactory.createTask(syncType);
        if (task != null) {
            // The zip file name comes from the type, a fresh ImportResult collects the counts, and
            // this activity is passed as the SyncCallback.
            task.startImport(this, FileTypes.zipNameForType(syncType), new ImportResult(), this);
        }

    }

    /**
     * Starts the async cleanup task, stops the session, puts the file manager back in database
     * mode with its files cleared, and resets the shared SyncState.
     */
    private void cleanup() {
        this.runCleanupTask();
        this.stopSync();
        this.transferManager.setDatabaseMode(true);
        this.transferManager.clear();
        SyncState.getInstance().reset();
    }

    private void startReceiveTask() {
        AcceptSyncReceiveTask acceptTask = new AcceptSyncReceiveTask(this);
        acceptTask.execute(new Void[0]);
    }

    /**
     * Three states. While the sync runs the button is an enabled Cancel. After it ends with no
     * imports running it is Done. After it ends with imports still running it is disabled and
     * shows the sending text.
     */
    final void updateActionButton() {
        int runCount = this.runningCount.get();
        if (this.syncState < 200) {
            this.actionButton.setEnabled(true);
            this.actionButton.setText(R.string.btn_cancel);
        } else if (runCount == 0) {
            this.actionButton.setEnabled(true);
            this.actionButton.setText(R.string.btn_done);
        } else {
            this.actionButton.setEnabled(false);
            this.actionButton.setText(R.string.sync_sending);
        }

    }

    /**
     * Cancels the peer transfer when an address is known, then sets syncState to 204. Because 204
     * is at least 200, updateActionButton then shows Done or the disabled state.
     */
    private void cancelSync() {
        if (!TextUtils.isEmpty(this.peerIp)) {
            IpMsgEngine.getInstance().cancel(this.peerIp, this.packetNo);
        }

        this.runCleanupTask();
        this.syncState = 204;
        this.updateActionButton();
        int count = this.itemViews.size();
        if (count > 0) {
            // Each row's action is reset to the plain file icon. itemStatus is left as it was.
            for (int i = 0; i < count; ++i) {
                View view = (View) this.itemViews.valueAt(i);
                if (view != null) {
                    TextView tvAction = (TextView) view.findViewById(R.id.duration);
                    tvAction.setText("");
                    tvAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file, 0, 0, 0);
                }
            }
        }

    }

    /**
     * Only the normal end states 200 and 201 lead to MainActivity; any other state, including 202
     * and 204, goes back to the connect screen. FLAG_ACTIVITY_CLEAR_TOP removes the activities
     * above the target if it is already in the task.
     */
    private void navigateAway() {
        this.cleanup();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (this.syncState != 200 && this.syncState != 201) {
            intent.setClass(this, SyncConnectFriendActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }

        this.startActivity(intent);
        this.finish();
    }

    private void runCleanupTask() {
        ConversationCleanupTask task = new ConversationCleanupTask(this);
        task.execute(new Void[0]);
    }

    @Override
    public void onResult(CommonDialogFragment dialog, int buttonTag, String dialogTag) {
        super.onResult(dialog, buttonTag, dialogTag);
        if ("dialog_sync_stop_transfer".equals(dialogTag) && buttonTag == DialogInterface.BUTTON_POSITIVE) {
            // While imports are running the user stays here and the sync is cancelled and stopped.
            // Otherwise the activity is left at once.
            if (this.runningCount.get() > 0) {
                this.cancelSync();
                this.stopSync();
            } else {
                this.navigateAway();
            }
        } else if ("dialog_sync_receive_files".equals(dialogTag)) {
            if (buttonTag == DialogInterface.BUTTON_POSITIVE) {
                this.startReceiveTask();
            } else {
                // Any non-positive answer to the receive offer cancels the sync.
                this.cancelSync();
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (this.syncState >= 200) {
            this.navigateAway();
        } else {
            FileShareHelper.showExitDialog(this);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_action) {
            this.onBackPressed();
        } else {
            // A view without the type tag is treated as type 0 and opens the default folder.
            int syncType = v.getTag(R.id.source_type) == null?0:(Integer) v.getTag(R.id.source_type);
            Boolean success = (Boolean) v.getTag(R.id.result_success);
            switch (syncType) {
                case 0:
                    FileOpenHelper.openDefaultFolder(this);
                    break;
                case 1:
                    FileOpenHelper.openVideoPath(this, this.receivedVideoPath);
                    break;
                case 2:
                    FileOpenHelper.openMusicPath(this, this.receivedMusicPath);
                    break;
                case 4:
                    Intent it = new Intent(this, SyncReceivedAppsActivity.class);
                    this.startActivity(it);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // A finished row of types 6 to 10 opens the sync log: no file folder holds
                    // this data.
                    startActivity(new Intent(this, SyncLogActivity.class));
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isSend = this.getIntent().getBooleanExtra("isSend", false);
        if (this.isSend) {
            this.setTheme(R.style.win_sync_send);
        } else {
            this.setTheme(R.style.win_sync_receive);
        }

        super.onCreate(savedInstanceState);
        if (this.isSend) {
            this.actionBar.setTitle(R.string.title_sync_send);
        } else {
            this.actionBar.setTitle(R.string.title_sync_receive);
        }

        this.setContentView(R.layout.sync_conversation_layout);
        this.transferManager = TransferFileManager.getInstance();
        this.transferManager.setDatabaseMode(true);
        // packetNo and the peer address are kept only so that cancelSync can cancel this transfer.
        this.packetNo = this.getIntent().getLongExtra("packetNo", 0L);
        this.peerIp = this.getIntent().getStringExtra("ip");
        TextView tips = (TextView) this.findViewById(R.id.sync_tips);
        tips.setVisibility(View.GONE);
        this.container = (LinearLayout) this.findViewById(R.id.container);
        this.actionButton = (Button) this.findViewById(R.id.btn_action);
        this.inflater = LayoutInflater.from(this);
        this.actionButton.setOnClickListener(this);
        this.actionButton.setText(R.string.btn_cancel);
        this.itemViews = new SparseArray();
        this.itemCounts = new SparseIntArray(4);
        this.itemBytes = new SparseArray(4);
        // One slot for each sync type from 0 to 10. Both the code here and onMessage index it
        // directly by type.
        this.itemStatus = new int[11];
        this.syncManager = TransferSession.getInstance();
        // Registers as the session's message listener, so onMessage receives transfer events from
        // here on.
        this.syncManager.addListener(this);
        this.syncManager.attach(this);
        if (savedInstanceState != null) {
            // A restored screen is treated as finished, so back and the action button leave
            // instead of asking.
            this.syncState = 202;
            this.actionButton.setText(R.string.btn_done);
            this.receivedMusicPath = savedInstanceState.getString("receivedMusicPath");
            this.receivedVideoPath = savedInstanceState.getString("receivedVideoPath");
            ArrayList files = savedInstanceState.getParcelableArrayList("transferFiles");
            if (files != null) {
                Iterator i = files.iterator();

                while (i.hasNext()) {
                    TransferFile file = (TransferFile) i.next();
                    this.transferManager.putFile(file.path, file);
                }
            }

            // Rebuilds the rows from the restored files without showing the receive dialog. The
            // saved status array then replaces the statuses set here.
            this.queueFiles(this.isSend ? 101 : 100, false);
            this.itemStatus = savedInstanceState.getIntArray("statusArray");
            if (this.itemStatus != null) {
                for (int i = 0; i < this.itemStatus.length; ++i) {
                    // A type still below 200 when saved is shown as stopped. For example, a saved
                    // 103 on the receiving side becomes 205, which updateItemProgress draws as a
                    // plain name with the file icon.
                    if (this.itemStatus[i] < 200) {
                        this.itemStatus[i] = this.isSend ? 206 : 205;
                    }

                    TransferMessage msg = new TransferMessage();
                    msg.status = this.itemStatus[i];
                    // Types without a row are skipped inside updateItemProgress, so looping over
                    // all 11 slots is harmless.
                    this.updateItemProgress(i, msg, -1);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        this.cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("receivedMusicPath", this.receivedMusicPath);
        outState.putString("receivedVideoPath", this.receivedVideoPath);
        outState.putParcelableArrayList("transferFiles", this.transferManager.getFiles());
        outState.putIntArray("statusArray", this.itemStatus);
    }

    @Override
    public void onMessage(final TransferMessage msg) {
        LogUtil.logInfo("SyncConversationActivity", msg.toString());
        if (msg.wholeStatus != 100 && msg.wholeStatus != 101) {
            if (msg.wholeStatus != 102 && msg.wholeStatus != 103) {
                if (msg.wholeStatus >= 200) {
                    // Only the first end message sets syncState. Later ones still refresh the
                    // button and the rows.
                    if (this.syncState < 200) {
                        this.syncState = msg.wholeStatus;
                    }

                    // The sender runs no imports, so it shows Done at once. The receiver may still
                    // be importing, so its button goes through updateActionButton.
                    if (this.isSend) {
                        this.actionButton.setEnabled(true);
                        this.actionButton.setText(R.string.btn_done);
                    } else {
                        this.updateActionButton();
                    }

                    int count = this.itemViews.size();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            int syncType = this.itemViews.keyAt(i);
                            // Rows still below 200 take the whole-sync status. msg.status is
                            // overwritten for each one so that updateItemProgress draws that end
                            // state.
                            if (this.itemStatus[syncType] < 200) {
                                this.itemStatus[syncType] = msg.wholeStatus;
                                msg.status = msg.wholeStatus;
                                this.updateItemProgress(syncType, msg, -1);
                            }
                        }
                    }
                }
            } else {
                // The sync type is derived from the source file name.
                int syncType = FileTypes.typeFromName(msg.srcPath);
                if (syncType >= 6 && syncType <= 10) {
                    int status = this.itemStatus[syncType];
                    // Types 6 to 10 move forward only while their status is below 200 and lower
                    // than the new one. Storing 200 therefore also blocks any later messages for
                    // that type.
                    if (status < 200 && status < msg.status) {
                        this.itemStatus[syncType] = msg.status;
                        // A finished file of these types is drawn as the 102 progress form instead
                        // of as done, because its import still has to run. The import then starts.
                        if (msg.status == 200) {
                            msg.status = 102;
                            this.updateItemProgress(syncType, msg, -1);
                            this.startImport(syncType);
                        } else {
                            this.updateItemProgress(syncType, msg, -1);
                        }
                    }
                } else {
                    // Only the first music and the first video path received are kept, so clicking
                    // the row opens that first location.
                    if (syncType == 2 && TextUtils.isEmpty(this.receivedMusicPath)) {
                        this.receivedMusicPath = msg.localPath;
                    } else if (syncType == 1 && TextUtils.isEmpty(this.receivedVideoPath)) {
                        this.receivedVideoPath = msg.localPath;
                    }

                    if (msg.status >= 200) {
                        int finished = this.itemCounts.get(syncType, 0) + 1;
                        this.itemCounts.put(syncType, finished);
                    }

                    int percent;
                    // Finished bytes add the file's size. A file in progress adds its partial size
                    // on top of the finished bytes. For example, with a total of 1000, 400
                    // finished and 150 in flight, the percent is 55.
                    if(msg.status>=200) {
                        long bytes = (Long) this.itemBytes.get(syncType, 0L);
                        this.itemBytes.put(syncType, bytes + msg.transferSize);
                        percent = (int) ((Long) this.itemBytes.get(syncType, 0L) * 100.0 / this.transferManager.getTypeTotalSize(syncType));

                    }else{
                        percent = (int) ((msg.transferSize + (Long) this.itemBytes.get(syncType, 0L)) * 100.0 / this.transferManager.getTypeTotalSize(syncType));
                    }
                    int totalCount = this.transferManager.getCount(syncType);
                    // Once every file of the type is counted, the row becomes 200 on the sending
                    // side (wholeStatus 102) and 201 otherwise. Before that it stays at 102 or
                    // 103.
                    if (this.itemCounts.get(syncType, 0) >= totalCount) {
                        if (msg.wholeStatus == 102) {
                            msg.status = 200;
                        } else {
                            msg.status = 201;
                        }
                    } else if (msg.wholeStatus == 102) {
                        msg.status = 102;
                    } else {
                        msg.status = 103;
                    }

                    // Equal statuses redraw so that the percent keeps updating, while a lower
                    // status, such as a late progress message after 200, is dropped.
                    if (this.itemStatus[syncType] <= msg.status) {
                        this.itemStatus[syncType] = msg.status;
                        this.updateItemProgress(syncType, msg, percent);
                    }
                }
            }
        } else {
            // The offer (100) carries the files; nothing else puts them in the list, where
            // queueFiles looks for them marked as offered (isChecked).
            if (msg.wholeStatus == 100 && msg.files != null) {
                for (TransferFile file : msg.files) {
                    file.isChecked = true;
                    this.transferManager.putFile(file.path, file);
                }
            }
            // For an offer this also shows the receive dialog. For an accept it only adds rows for
            // the unchecked files already in the manager.
            this.queueFiles(msg.wholeStatus, true);
        }

    }

    @Override
    public void onSyncStart(int resCode, Object result, Object extra) {
    }

    @Override
    public void onSyncProgress(int resCode, Object result, Object extra1, Object extra2, Object extra3) {
        LogUtil.logInfo("SyncConversationActivity", "onProceeding: " + resCode + "," + result);
        this.container.post(new ProgressUpdateRunnable(this, resCode, result));
    }

    @Override
    public void onSyncEnd(int status, boolean result, Object extra1, Object extra2) {
        LogUtil.logInfo("SyncConversationActivity", "onProceeding: " + status + "," + result + "," + extra1 + "," + extra2);
        String path = StorageUtil.getDirectory(3) + "sync_log.txt";
        this.logFile = new File(path);
        // appendSyncLog reads this file first, so it is created empty when it is missing.
        if (!this.logFile.exists()) {
            try {
                this.logFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        switch (status) {
            case 6:
                this.appendSyncLog(this.getResources().getString(R.string.sync_contacts), status, (ImportResult) extra1);
                break;
            case 7:
                this.appendSyncLog(this.getResources().getString(R.string.sync_smslist), status, (ImportResult) extra1);
                break;
            case 8:
                this.appendSyncLog(this.getResources().getString(R.string.sync_calllog), status, (ImportResult) extra1);
                break;
            case 9:
                this.appendSyncLog(this.getResources().getString(R.string.sync_bookmarks), status, (ImportResult) extra1);
                break;
            case 10:
                this.appendSyncLog(this.getResources().getString(R.string.sync_calender_records), status, (ImportResult) extra1);
        }

        // The completion is posted for every type, including those that get no log entry.
        this.container.post(new TaskCompleteRunnable(this, status, extra1));
    }

}
