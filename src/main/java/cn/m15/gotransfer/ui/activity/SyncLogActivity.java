/*
 * Shows the sync history stored in sync_log.txt, one JSON record per line, as a list of styled
 * text blocks that grows while the user scrolls. onCreate reads up to five records, and
 * filePosition keeps the byte offset where reading stopped so that each later loadNextLog call can
 * seek there and read one more line. logItems is the list handed to SpannedListAdapter. The scroll
 * callbacks compare the last visible position with totalCount and send message 0 to the handler
 * when the list comes to rest at its end. The clear menu item empties the list and starts
 * DeleteSyncLogTask.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import cn.m15.gotransfer.R;
import unnamed.SpannedListAdapter;
import unnamed.StorageUtil;
import unnamed.SyncLogEntry;

public class SyncLogActivity extends BaseActivity implements AbsListView.OnScrollListener {

    // 屏幕终端Item索引
    private int lastVisibleEnd;
    /**
     * Holds one SpannableStringBuilder per parsed record, in file order; the adapter is built on
     * this same list object.
     */
    private ArrayList logItems;
    SpannedListAdapter logAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Byte offset in logFile just past the last line read; it is 0 until the first read.
     */
    private long filePosition;
    /**
     * Item count that onScrollStateChanged compares against; set after the first load and updated
     * by loadNextLog.
     */
    private int totalCount;

    // 处理滚动到底部时的加载消息
    private Handler handler = new SyncLogHandler(this);

    /**
     * Set once in onCreate; each loader opens it anew with RandomAccessFile and closes it in its
     * finally block.
     */
    File logFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_log);
        actionBar.setTitle(R.string.sync_log);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.sync_log_ListView);
        logItems = new ArrayList();
        // 检查sync_log.txt
        String logPath = StorageUtil.getDirectory(3) + "sync_log.txt";
        logFile = new File(logPath);
        // A missing file leaves logItems empty, so the list starts with no entries and totalCount
        // is 0.
        if (logFile.exists()) {
            // 首次打开同步记录加载同步记录数目
            loadInitialLogs();
        }

        // Example: a three-line file gives three items and totalCount 3, so an idle scroll state
        // with all three rows visible sends a load message.
        totalCount = logItems.size();
        logAdapter = new SpannedListAdapter(logItems, SyncLogActivity.this);
        listView.setAdapter(logAdapter);
        listView.setOnScrollListener(this);
    }

    /**
     * 首次进入界面时加载同步记录的前N条
     */
    private void loadInitialLogs() {
        RandomAccessFile raf = null;
        // Any exception, a JSON parse error included, ends the loop; filePosition then stays at
        // the end of the last good line, so the next loadNextLog reads the failing line again.
        try {
            progressBar.setVisibility(View.GONE);
            raf = new RandomAccessFile(logFile, "r");
            // Reads at most five lines. Example: with a two-line file, two items are added, the
            // third readLine returns null, and filePosition is set to the end of the file.
            for (int i = 0; i < 5; i++) {
                String line = raf.readLine();
                String jsonString = null;
                if (null != line) {
                    // readLine 按 ISO-8859-1 读取字节，需还原为 UTF-8 字符串，避免乱码
                    jsonString = new String(line.getBytes("ISO-8859-1"), "utf-8");
                    // A field that parses as null is shown as the text 0 through nullToZero.
                    SyncLogEntry logEntry = JSON.parseObject(jsonString,
                            SyncLogEntry.class);
                    SpannableStringBuilder logBuilder = new SpannableStringBuilder();
                    int start, end;
                    start = logBuilder.length();
                    logBuilder.append(nullToZero(logEntry.typeName));
                    end = logBuilder.length();
                    // The builder starts empty, so the green color and the 1.3x size cover exactly
                    // the type name, from offset 0 to its length.
                    logBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_color)), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    logBuilder.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Layout: type name, then a line holding one space, then the date, the total,
                    // the success, skip and fail texts joined on one line, then the details.
                    logBuilder.append("\n").append(" ").append("\n");
                    logBuilder.append(nullToZero(logEntry.date)).append("\n");
                    logBuilder.append(nullToZero(logEntry.totalText)).append("\n");
                    logBuilder.append(nullToZero(logEntry.successText));
                    logBuilder.append(nullToZero(logEntry.skipText));
                    logBuilder.append(nullToZero(logEntry.failText)).append("\n");
                    logBuilder.append(nullToZero(logEntry.details));
                    logItems.add(logBuilder);
                    // Updated after each item is added, so the offset always marks the start of
                    // the next unread line.
                    filePosition = raf.getFilePointer();
                } else {
                    // 文件末尾，记录当前位置后停止读取
                    filePosition = raf.getFilePointer();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在滚动到终端时继续加载后面的日志条目
     */
    final void loadNextLog() {
        progressBar.setVisibility(View.GONE);
        // Taken before the file is read, so totalCount still matches what the adapter shows if the
        // read throws.
        totalCount = logAdapter.getCount();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(logFile, "r");
            // Resumes where the previous read stopped; the file is reopened on each call rather
            // than held open.
            raf.seek(filePosition);
            String line = raf.readLine();
            // Moves past the line before it is parsed. At end of file readLine returns null and
            // the offset stays where it is, so later calls add nothing.
            filePosition = raf.getFilePointer();
            String jsonString = null;
            if (null != line) {
                // readLine 按 ISO-8859-1 读取字节，需还原为 UTF-8 字符串，避免乱码
                jsonString = new String(line.getBytes("ISO-8859-1"), "utf-8");
                SyncLogEntry logEntry = JSON.parseObject(jsonString,
                        SyncLogEntry.class);
                SpannableStringBuilder logBuilder = new SpannableStringBuilder();
                int start, end;
                start = logBuilder.length();
                logBuilder.append(nullToZero(logEntry.typeName));
                end = logBuilder.length();
                logBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_color)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                logBuilder.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                logBuilder.append("\n").append(" ").append("\n");
                logBuilder.append(nullToZero(logEntry.date)).append("\n");
                logBuilder.append(nullToZero(logEntry.totalText)).append("\n");
                logBuilder.append(nullToZero(logEntry.successText));
                logBuilder.append(nullToZero(logEntry.skipText));
                logBuilder.append(nullToZero(logEntry.failText)).append("\n");
                logBuilder.append(nullToZero(logEntry.details));
                logItems.add(logBuilder);
            }
            // Each call reads one line, so each stop at the bottom adds at most one entry.
            totalCount = logItems.size();
        } catch (JSONException e) {
            // A malformed or truncated line adds no entry; the next load reads the line after it.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the text 0 for null, so an absent field such as typeName or date still fills its
     * place in the layout.
     */
    private static String nullToZero(String str) {
        return str == null ? "0" : str;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sync_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_clear_recent) {
            // 清空所有日志
            logItems.clear();
            // The adapter is notified and then set again so that the emptied list shows at once.
            logAdapter.notifyDataSetChanged();
            listView.setAdapter(logAdapter);
            // The task starts only after the list on screen has been cleared.
            new DeleteSyncLogTask(this).execute();
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Position one past the last visible row. Example: first visible row 4 with 3 rows visible
        // gives 7.
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when the list has stopped with its last item in view. Example: with
        // totalCount 7, a fling that comes to rest on rows 4 to 6 sends message 0.
        if (lastVisibleEnd == totalCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            handler.sendEmptyMessage(0);
        }
    }
}
