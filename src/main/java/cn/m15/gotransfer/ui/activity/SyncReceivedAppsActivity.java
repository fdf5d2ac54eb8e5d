/*
 * Lists the APK archives in the received-apps directory with their install state, and installs the
 * ones the sync item selects. onCreate hides the list and starts LoadReceivedAppsTask, while
 * scanApkFiles and createAppItem turn each readable archive into an ApkBean whose status number, 0
 * to 4, picks its label through statusText. The sync menu gathers items whose status is not 2 or
 * 3, and applySyncStatus relabels them. It then installs them by InstallApkTask when a root check
 * passes, or otherwise by opening each archive with ACTION_VIEW. syncRunning and syncPending are
 * reset in onStart, and onResume reloads the list after a pause unless a silent install has been
 * started.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.FileUtils;
import cn.m15.gotransfer.utils.ShellUtils;
import unnamed.StorageUtil;

/**
 * 探测已接收好友传至本地的 *.apk 安装包
 */
public class SyncReceivedAppsActivity extends BaseActivity {

    private PackageManager packageManager;
    private List appList;
    ReceivedAppsAdapter appAdapter;
    /**
     * Set on the first onPause and never cleared, so every onResume after that may reload.
     */
    private Boolean paused = false;
    /**
     * True once a silent install has been started; reset to false in onStart and checked by
     * onResume.
     */
    Boolean syncRunning;
    /**
     * Set when a sync starts and reset only in onStart; while it is true, the sync menu item shows
     * the busy toast.
     */
    Boolean syncPending;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * 记录应用的当前状态
     */
    private HashMap<String, Integer> statusByPath = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_install_apps);
        listView = (ListView) findViewById(R.id.params_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView.setVisibility(View.GONE);
        packageManager = getPackageManager();
        appList = new ArrayList();
        appAdapter = new ReceivedAppsAdapter(this, this, R.layout.item_syc_app,
                appList);
        listView.setAdapter(appAdapter);
        // The initial load happens here, which is why onResume reloads only after a pause.
        new LoadReceivedAppsTask(this).execute();
    }

    /**
     * 扫描好友发至本机的安装包
     */
    final List scanApkFiles() {
        // 遍历检查并回调
        String appcache = StorageUtil.getDirectory(4);
        // Returns null when the directory path is empty, when the directory cannot be listed, or
        // when it holds no files. If every file fails to parse, the result is an empty list
        // instead.
        if (!TextUtils.isEmpty(appcache)) {
            File[] files = new File(appcache).listFiles();
            if (null != files && files.length > 0) {
                List apps = new ArrayList();
                for (File file : files) {
                    ApkBean loaded = createAppItem(file);
                    // Files that the package manager cannot read as an archive give null and are
                    // left out.
                    if (null != loaded) {
                        apps.add(loaded);
                    }
                }
                return apps;
            }
        }
        return null;
    }

    /**
     * 初始化列表
     * 
     * @param file 未安装的安装包本地文件
     * @return 列表项，无法解析安装包时为 null
     */
    private ApkBean createAppItem(File file) {
        ApkBean apkItem = null;
        String apkPath = file.getAbsolutePath();
        // Of the returned info, only whether it is null and its versionName are used here.
        PackageInfo info = packageManager.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (null != info) {
            // 获取安装包的相关信息
            ApkPackageReader loader = new ApkPackageReader(this, this,
                    apkPath);
            apkItem = new ApkBean(this);
            apkItem.setArchivePath(apkPath);
            apkItem.setIcon(loader.getIcon());
            apkItem.setAppLabel(loader.getLabel());
            apkItem.setSizeLabel(FileUtils.formatFileSize(loader.getFileSize()));

            // 显示安装状态和安装包版本号：0 未安装，1 有新版本，2 已安装且无新版本
            int status = 0;
            if (loader.isInstalled()) {
                // Example: archive versionCode 12 against installed versionCode 10 gives a
                // difference of 2, so status 1. An equal or lower archive version gives status 2.
                if ((loader.getVersionCode() - loader.getInstalledVersionCode()) > 0) {
                    status = 1;
                } else {
                    status = 2;
                }
            }
            apkItem.setStatusLabel(statusText(status));
            apkItem.setStatus(status);
            // versionText holds display text: the new-version label plus the archive versionName for
            // status 1, the unchanged label for status 2, and an empty string for status 0.
            apkItem.setVersionText(status == 1 ? getResources()
                    .getString(R.string.sync_install_new_version)
                    + info.versionName
                    : status == 2 ? getResources().getString(
                            R.string.sync_install_new_version_nochange)
                            : "");
            // Keyed by absolute path, so a rescan overwrites the earlier status for the same file.
            this.statusByPath.put(apkPath, status);
        }
        return apkItem;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sync_install_apps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 根据权限判断安装方式，分为打开文件或静默安装
        switch (item.getItemId()) {
            case R.id.menu_sync:
                // With an empty list only a toast appears. When a sync is pending only the busy
                // toast is shown.
                if (appAdapter.getList().size() == 0) {
                    Toast.makeText(this,
                            getResources().getString(R.string.sync_install_packages_toast_no),
                            Toast.LENGTH_LONG).show();
                } else if (syncPending) {
                    Toast.makeText(this,
                            getResources().getString(R.string.toast_sync_busy_in_now),
                            Toast.LENGTH_LONG).show();
                } else {
                    syncPendingApps();
                }
                break;
        }
        // Each item, sync included, is also passed to the base handler, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理待安装应用
     */
    private void syncPendingApps() {
        LinkedList<ApkBean> pendingData = new LinkedList<ApkBean>();
        // Statuses 0 and 1 pass this filter, and so does 4; statuses 2 and 3 are skipped.
        for (ApkBean app : (List<ApkBean>) appAdapter.getList()) {
            // 跳过状态为 3 和 2 的应用
            if (3 != app.getStatus()
                    && 2 != app.getStatus()) {
                pendingData.add(app);
            }
        }
        if (pendingData.size() > 0) {
            // Stays true until onStart, so later taps on the sync item show the busy toast
            // instead.
            syncPending = true;
            applySyncStatus(pendingData);
        }
    }

    /**
     * 根据操作的安装结果更新列表状态
     * 
     * @param appsToInstall 待安装的应用
     */
    void applySyncStatus(LinkedList<ApkBean> appsToInstall) {
        if (appsToInstall.size() != 0) {
            // Checked once per batch; the result decides between InstallApkTask and opening each
            // archive.
            Boolean silentInstall = ShellUtils.checkRoot();
            Boolean listChanged = false;
            for (ApkBean appToInstall : appsToInstall) {
                List adapterData = appAdapter.getList();
                // Finds the adapter's item with List.indexOf, which relies on ApkBean's equals.
                ApkBean listApp = (ApkBean) adapterData.get(adapterData
                        .indexOf(appToInstall));
                // 更新安装状态
                if (null != listApp) {
                    if (!listChanged) {
                        listChanged = true;
                    }
                    // Status 0 becomes 4 and status 1 becomes 3; an item already at 4 keeps its
                    // status and label.
                    if (appToInstall.status == 0) {
                        // 新安装
                        listApp.setStatus(4);
                        listApp.setStatusLabel(statusText(4));
                    } else if (appToInstall.status == 1) {
                        listApp.setStatus(3);
                        listApp.setStatusLabel(statusText(3));
                    }
                }

            }
            // The adapter is notified once after the loop rather than once per item.
            if (listChanged) {
                // 在列表中显示安装状态指向
                appAdapter.notifyDataSetChanged();
            }

            // 判断采用何种安装方式
            if (silentInstall) {
                // 采用静默安装
                if (!syncRunning) {
                    syncRunning = true;
                }
                // The whole batch goes to one task, and syncRunning keeps onResume from clearing
                // and reloading the list afterwards.
                new InstallApkTask(this).execute(appsToInstall);
            } else {
                // 采用交互安装
                openFiles(appsToInstall);
            }
        }
    }

    /**
     * 兼容API9的addAll列表操作
     * 
     * @param data
     */
    void addItems(List data) {
        // The adapter's addAll is used only on API 11 and later; older releases add each item one
        // at a time.
        if (Build.VERSION.SDK_INT >= 11) {
            appAdapter.addAll((List) data);
        } else {
            for (Object item : data) {
                appAdapter.add((ApkBean) item);
            }
        }
    }

    /**
     * 逐个打开安装包进行安装
     * 
     * @param apks
     */
    public void openFiles(List apks) {
        if (apks.size() > 0) {
            // One intent is reused for every archive; only its data and type change between
            // starts.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String ext = null;
            String mimeType = null;
            for (ApkBean item : (Iterable<ApkBean>) apks) {
                File file = new File(item.getArchivePath());
                // Archives deleted since the scan are skipped without notice.
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    // The extension and MIME type come from the first existing file and are reused
                    // for all later files.
                    if (null == ext) {
                        // 根据文件路径判断MimeType
                        ext = FileUtils.getFileExtension(file.getName());
                    }
                    ext = null != ext ? ext.toLowerCase(Locale.ENGLISH) : ext;
                    if (null == mimeType) {
                        mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(ext);
                    }
                    intent.setDataAndType(uri, mimeType);
                    // One activity start per existing file, so three archives give three starts in
                    // a row.
                    startActivity(intent);
                }
            }
        }
    }

    String statusText(int status) {
        // The status is used as the array index, 0 to 4, in the order of the strings listed; any
        // other value throws ArrayIndexOutOfBoundsException.
        return (new String[] {getResources().getString(R.string.app_status_not_installed),
                getResources().getString(R.string.app_status_new_version), getResources().getString(R.string.app_status_installed),
                getResources().getString(R.string.app_status_updated), getResources().getString(R.string.app_status_newly_installed)})[status];
    }

    /**
     * 显示加载状态
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    public void showList() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both flags are Boolean objects and are null until this runs; Android calls onStart
        // before onResume and before the menu can be used.
        syncRunning = false;
        syncPending = false;
    }

    @Override
    protected void onResume() {
        // False on the first resume after onCreate, which has already started a load.
        if (paused) {
            if (!syncRunning) {
                // Cleared first so the reload does not append to the old entries.
                appAdapter.clear();
                // 切换至加载状态
                showLoading();
                // 重新加载列表
                new LoadReceivedAppsTask(this).execute();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

}
