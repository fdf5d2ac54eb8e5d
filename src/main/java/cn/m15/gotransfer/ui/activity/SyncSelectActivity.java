/*
 * Lets the user pick the kinds of data to send in a sync, shows their total size, and then moves
 * on to the connection screen. Four parallel arrays map each position to a type, its check view,
 * its icon and its title. Types that FileTypes.isZipType accepts are packed by background export
 * tasks, with cases for 6 to 10, while types 0, 1, 2 and 4 open SyncBaseActivity and report back
 * through onActivityResult. Selections live in the TransferFileManager singleton, which onResume
 * reads to redraw every check view. pendingTypes marks exports still running, so the confirm
 * button stays off until none remain.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.ui.widget.CheckView;

import java.io.File;

import unnamed.BookmarkSyncTask;
import unnamed.CalendarSyncTask;
import unnamed.ContactsSyncTask;
import unnamed.CallLogSyncTask;
import unnamed.SyncCallback;
import unnamed.SmsBackupTask;
import unnamed.SyncTask;

public class SyncSelectActivity extends BaseActivity implements View.OnClickListener, SyncCallback {

    /**
     * The order sets the position index shared with titleResIds, checkViewIds and iconResIds; all
     * four must keep the same nine entries, since findCheckView and initViews loop a fixed 9
     * times.
     */
    private static final int[] fileTypes = {
            6, 7, 8, 9, 10, 0, 1, 2, 4
    };

    private final static int[] titleResIds = new int[] {
                R.string.sync_contact, R.string.sync_sms, R.string.sync_collection,
                R.string.sync_get,
                R.string.sync_wifi, R.string.sync_history, R.string.sync_app, R.string.sync_recording,
                R.string.sync_photo
    };

    private final static int[] checkViewIds = new int[] {
                R.id.check_contact, R.id.check_sms, R.id.check_collection,
                R.id.check_get,
                R.id.check_wifi, R.id.check_history, R.id.check_app, R.id.check_recording,
                R.id.check_photo
    };

    private final static int[] iconResIds = new int[] {
                R.drawable.sync_contact, R.drawable.sync_sms, R.drawable.sync_collection,
                R.drawable.sync_get,
                R.drawable.sync_wifi, R.drawable.sync_history, R.drawable.sync_app,
                R.drawable.sync_recording, R.drawable.sync_photo
    };

    /**
     * Status icons for the four picker types in the order 0, 1, 2, 4, so type 4 uses index 3.
     */
    private final static int[] statusIconResIds = new int[] {
            R.drawable.record_sns,
                R.drawable.device_wifi, R.drawable.car_play, R.drawable.menu_game
    };

    /**
     * Replaced with a new span on each updateSizeText call.
     */
    private ForegroundColorSpan highlightSpan;

    private Button confirmButton;

    TransferFileManager transferManager;
    private TextView sizeText;
    /**
     * Exports in progress, stored as type to type. get returns 0 for an absent key, which works
     * because only zip types such as 6 to 10 are stored, never 0. Example: after put(7, 7), get(7)
     * is 7 and get(8) is 0.
     */
    SparseIntArray pendingTypes;

    /**
     * Linear search over the nine positions; returns null for a type that is not in fileTypes.
     */
    CheckView findCheckView(int fileType) {
        for (int i = 0; i < 9; i++) {
            int type = fileTypes[i];
            if (type == fileType) {
                View v = findViewById(checkViewIds[i]);
                return (CheckView) v;
            }
        }
        return null;
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.send_btn);
        confirmButton.setText(getResources().getString(R.string.next));
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        // Binds each check view to its type, icon and title, with this activity as listener;
        // onClick reads the type back from the clicked view's tag.
        for (int i = 0; i < 9; i++) {
            CheckView checkView = (CheckView) findViewById(checkViewIds[i]);
            checkView.setItem(fileTypes[i], iconResIds[i], titleResIds[i], this);
        }
    }

    @Override
    public void onSyncStart(int type, Object result, Object extra) {
    }

    @Override
    public void onSyncProgress(int type, Object fraction, Object index, Object total, Object extra) {
    }

    @Override
    public void onSyncEnd(int type, boolean succeed, Object result, Object extra) {
        // Every sync end starts ExportFilesTask, whatever the type or success flag.
        // ContactsSyncTask is the only task in this file that is given this activity as its
        // callback.
        new ExportFilesTask(this).execute();
    }

    final void updateSizeText() {
        highlightSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.send_status_color));
        String sizeString = Formatter.formatFileSize(SyncSelectActivity.this, transferManager
                .getTotalSize());
        // The size is read once: an export on a worker thread may change it, and a second read
        // could then miss the text (indexOf -1, and setSpan throws).
        String text = getString(R.string.send_status, sizeString);
        // Example: if the size formats as 3.5 MB, the span covers the first place that text
        // appears in the send_status string.
        int start = text.indexOf(sizeString);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(highlightSpan, start, start + sizeString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeText.setText(ss);
    }

    final void updateConfirmButton() {
        // Enabled only when something of nonzero size is selected and no export is pending.
        // Example: 2 MB chosen while type 7 is still being packed keeps it off.
        if (transferManager.getTotalSize() > 0 && pendingTypes.size() == 0) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is the type passed to startActivityForResult. A canceled picker changes
        // nothing here, and onResume then redraws the box from the manager.
        if (resultCode == RESULT_OK) {
            CheckView checkView = findCheckView(requestCode);
            int itemCount = transferManager.getCount(requestCode);
            // -1 means the manager holds no entry of that type, so the type is removed; a count of
            // 0 or more marks the box with that number.
            if (itemCount == -1) {
                transferManager.removeByType(requestCode);
            } else {
                checkView.setChecked(true, String.valueOf(itemCount), 0);
            }
            // 取出并重新计算大小
            updateSizeText();
            updateConfirmButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on tv_type or tv_check go to the type branch; of the other ids, only send_btn does
        // anything.
        if (id != R.id.tv_type && id != R.id.tv_check) {
            if (id == R.id.send_btn) {
                Intent intent = new Intent(SyncSelectActivity.this, CreateConnectionActivity.class);
                // 标识为数据同步
                intent.putExtra("isSync", true);
                // 标识为从「发送」按钮进入
                intent.putExtra("is_from_send_btn", true);
                // Hands the manager's current file list to the connection screen, together with
                // the two sync flags.
                intent.putParcelableArrayListExtra("transfer_file_list", TransferFileManager
                        .getInstance().getFiles());
                startActivity(intent);
            }
        } else {
            // 执行遍历
            int requestCode = (Integer) v.getTag();
            // While its export runs, a type's box keeps packing: a tap starts no second export.
            if (pendingTypes.get(requestCode) != 0) {
                return;
            }
            // requestCode is the type read from the view's tag. Zip kinds are handled here, and
            // the picker kinds 0, 1, 2 and 4 in the else branch.
            if (FileTypes.isZipType(requestCode)) {
                CheckView checkView = findCheckView(requestCode);
                // -1 means the type is not yet selected, so this tap adds it; any other count
                // means it is selected, so the tap removes it.
                if (transferManager.getCount(requestCode) == -1) {
                    // If the zip already exists, it is added at once with its recorded count.
                    // Otherwise it is generated in the background and marked in pendingTypes until
                    // then.
                    // A zip left by an earlier run has no count in this process (0), so it is
                    // exported anew rather than sent as an empty kind.
                    if (!new File(FileTypes.zipNameForType(requestCode)).exists()
                            || SyncTask.getCounter(requestCode) == 0) {
                        // Contacts export through ContactsSyncTask, which calls back onSyncEnd;
                        // the other zip kinds use ExportSyncTypeTask.
                        if (requestCode == 6) {
                            // 标记为等待生成（后台任务）
                            pendingTypes.put(6, 6);
                            ContactsSyncTask contactsExport = new ContactsSyncTask();
                            contactsExport.setCallback(this);
                            contactsExport.startExport(this);
                            // The count only picks the label: 0 shows sync_continue, and otherwise
                            // sync_zip shows while the export runs.
                            int contactsTotal = ContactsSyncTask.count(this);
                            if (contactsTotal == 0) {
                                checkView.setChecked(true, //
                                        getString(R.string.sync_continue), 0);
                            } else {
                                checkView.setChecked(true, //
                                        getString(R.string.sync_zip), 0);
                            }
                        } else {
                            // Types 7 to 10 are counted first to pick the label and are then
                            // exported with the type as the task argument; any other zip type
                            // counts as 0.
                            pendingTypes.put(requestCode, requestCode);
                            // 执行导出
                            int count;
                            switch (requestCode) {
                                case 7:
                                    // 短信
                                    count = SmsBackupTask.countSms(this);
                                    break;
                                case 8:
                                    count = CallLogSyncTask.count(this);
                                    break;
                                case 9:
                                    // 书签
                                    count = BookmarkSyncTask.count(this);
                                    break;
                                case 10:
                                    // 日历
                                    count = CalendarSyncTask.count(this);
                                    break;
                                default:
                                    count = 0;
                                    break;
                            }
                            if (count == 0) {
                                checkView.setChecked(true, //
                                        getString(R.string.sync_continue), 0);
                            } else {
                                checkView.setChecked(true, //
                                        getString(R.string.sync_zip), 0);
                            }
                            new ExportSyncTypeTask(this).execute(requestCode);
                        }
                    } else {
                        // 通过类型传递获取同步项的记录总数
                        int count = SyncTask.getCounter(requestCode);
                        String status = String.valueOf(count);
                        if (count == 0) {
                            status = getResources().getString(R.string.sync_continue);
                        }
                        // The existing zip is registered at once with this process's counter, so
                        // no export task or pending mark is needed.
                        TransferFileManager.getInstance().addFileByPath(requestCode,
                                FileTypes.zipNameForType(requestCode), count);
                        checkView.setChecked(true, status, 0);
                    }
                } else {
                    // This call sees the state before the removal; the later call at the end of
                    // the handler reflects it.
                    updateConfirmButton();
                    // 移除相关记录
                    transferManager.removeByType(requestCode);
                    // 取消已经添加的选项
                    checkView.setChecked(false, "", 0);
                }
            } else {
                // Each picker type opens SyncBaseActivity with its type as request code and shows
                // its status icon at once; the result arrives in onActivityResult.
                CheckView checkView = findCheckView(requestCode);
                switch (requestCode) {
                    case 0: {
                        Intent baseIntent = new Intent(SyncSelectActivity.this,
                                SyncBaseActivity.class);
                        baseIntent.putExtra("activity_title", getResources()
                                .getString(R.string.sync_title_pictures));
                        startActivityForResult(baseIntent, 0);
                        checkView.setChecked(true, "",
                                statusIconResIds[0]);
                        break;
                    }
                    case 1: {
                        Intent baseIntent = new Intent(SyncSelectActivity.this,
                                SyncBaseActivity.class);
                        baseIntent.putExtra("activity_title", getResources()
                                .getString(R.string.sync_title_video));
                        startActivityForResult(baseIntent, 1);
                        checkView.setChecked(true, "",
                                statusIconResIds[1]);
                        break;
                    }
                    case 2: {
                        Intent baseIntent = new Intent(SyncSelectActivity.this,
                                SyncBaseActivity.class);
                        baseIntent.putExtra("activity_title", getResources()
                                .getString(R.string.sync_title_music));
                        startActivityForResult(baseIntent, 2);
                        checkView.setChecked(true, "",
                                statusIconResIds[2]);
                        break;
                    }
                    case 4: {
                        Intent baseIntent = new Intent(SyncSelectActivity.this,
                                SyncBaseActivity.class);
                        baseIntent.putExtra("activity_title", getResources()
                                .getString(R.string.sync_title_apps));
                        startActivityForResult(baseIntent, 4);
                        checkView.setChecked(true, "",
                                statusIconResIds[3]);
                        break;
                    }
                    default:
                        break;
                }
            }
            // 更新文本
            findCheckView(requestCode);
            // Runs after every type tap, so the button and size text show the add or removal just
            // made; an export started above keeps the button off through pendingTypes.
            updateConfirmButton();
            updateSizeText();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_select);
        transferManager = TransferFileManager.getInstance();
        // Database mode is set on the shared manager before any size or count is read.
        transferManager.setDatabaseMode(true);
        // 初始化UI控件
        sizeText = (TextView) findViewById(R.id.sync_size);
        pendingTypes = new SparseIntArray();
        updateSizeText();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < fileTypes.length; i++) {
            // A count above 0 shows the number, 0 shows sync_continue, -1 with an export pending
            // shows sync_zip, and -1 otherwise unchecks the box.
            if (transferManager.getCount(fileTypes[i]) >= 0) {
                if (transferManager.getCount(fileTypes[i]) > 0) {
                    findCheckView(fileTypes[i]).setChecked(true,
                            String.valueOf(transferManager.getCount(fileTypes[i])), 0);
                } else {
                    findCheckView(fileTypes[i])
                            .setChecked(true,
                                    getResources().getString(R.string.sync_continue), 0);
                }
            } else {
                if (pendingTypes.get(fileTypes[i]) == 0) {
                    findCheckView(fileTypes[i]).setChecked(false, "",
                            0);
                } else {
                    findCheckView(fileTypes[i]).setChecked(true,
                            getResources().getString(R.string.sync_zip), 0);
                }
            }
        }
        // Redrawing the boxes changes neither sizes nor pendingTypes, so only the button is
        // checked again here.
        updateConfirmButton();
    }

}
