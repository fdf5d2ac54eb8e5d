/*
 * Builds the app list on a background thread and caches the last result, so a restarted loader
 * delivers it at once before any reload. The package receiver is created on the first start and
 * unregistered on reset, when the cache is also cleared. On start, a pending content change or an
 * empty cache triggers forceLoad.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import cn.m15.gotransfer.ui.fragment.AppsChooserFragment;
import cn.m15.gotransfer.utils.AppItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the apps the user installed (system apps are left out, this app too) as AppItems sorted
 * by label, and reloads when a package is added, removed or changed.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppItem>> {

    public final PackageManager packageManager;
    private List<AppItem> apps;
    private AppsChooserFragment.PackageIntentReceiver packageObserver;

    public AppListLoader(Context context) {
        super(context);
        packageManager = getContext().getPackageManager();
    }

    public Context getHostContext() {
        return getContext();
    }

    @Override
    public List<AppItem> loadInBackground() {
        List<ApplicationInfo> infos = packageManager.getInstalledApplications(0);
        // A null list is treated as no apps, giving an empty result.
        if (infos == null) {
            infos = new ArrayList<ApplicationInfo>();
        }
        final Context context = getContext();
        List<AppItem> entries = new ArrayList<AppItem>(infos.size());
        for (ApplicationInfo info : infos) {
            // Skips apps with the system flag bit set, this app's own package, and entries with no
            // sourceDir.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || context.getPackageName().equals(info.packageName)
                    || info.sourceDir == null) {
                continue;
            }
            AppItem entry = new AppItem(this, info);
            entry.loadLabel(context);
            entries.add(entry);
        }
        // Collator compares labels by the default locale's rules rather than by raw char values.
        final Collator collator = Collator.getInstance();
        Collections.sort(entries, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return collator.compare(a.getLabel(), b.getLabel());
            }
        });
        return entries;
    }

    @Override
    public void deliverResult(List<AppItem> data) {
        // A result that arrives after reset is dropped and not cached.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so onStartLoading can hand it over later.
        apps = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (apps != null) {
            deliverResult(apps);
        }
        if (packageObserver == null) {
            packageObserver = new AppsChooserFragment.PackageIntentReceiver(this);
        }
        // takeContentChanged reports and clears a change flagged while stopped, so a package event
        // missed during that time still causes a reload.
        if (takeContentChanged() || apps == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache makes the next start load afresh.
        apps = null;
        if (packageObserver != null) {
            getContext().unregisterReceiver(packageObserver);
            packageObserver = null;
        }
    }
}
