/*
 * Reads package metadata from an APK file on disk and compares it with what the device has
 * installed. Each getter re-parses the archive through PackageManager on every call, so nothing is
 * cached and results follow the file's current contents. getApplicationInfo points the parsed info
 * at the archive path so that the icon and label load from the file itself. isInstalled and
 * getInstalledInfo look up the archive's package name among installed packages.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.m15.gotransfer.R;

import java.io.File;

class ApkPackageReader {

    final SyncReceivedAppsActivity activity;
    
    private PackageManager packageManager;
    private File file;

    public ApkPackageReader( SyncReceivedAppsActivity activity, Context ctx, String filePath ) {
        super();
        
        this.activity = activity;
        
        this.file = new File( filePath );
        this.packageManager = ctx.getPackageManager();
    }

    /**
     * Removes every non-breaking space and then trims, so " My App " with a leading non-breaking
     * space becomes "My App".
     */
    private String stripNbsp(String origin) {
        if (origin.contains("\u00a0")) {
            return origin.replaceAll("\\u00a0", "").trim();
        } else {
            return origin.trim();
        }
    }

    final int getVersionCode() {
        return this.getArchiveInfo().versionCode;
    }

    /**
     * Dereferences getInstalledInfo(), which is null when the package is not installed, so check
     * isInstalled() first.
     */
    final int getInstalledVersionCode() {
        return this.getInstalledInfo().versionCode;
    }

    private PackageInfo getArchiveInfo() {
        return packageManager
                .getPackageArchiveInfo(this.file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
    }

    public long getFileSize() {
        return this.file.length();
    }

    public String getPackageName() {
        return this.getArchiveInfo().packageName;
    }

    /**
     * Any failure while loading, including an archive that cannot be parsed, falls back to the
     * app's own launcher icon.
     */
    public Drawable getIcon() {
        try {
            return this.getApplicationInfo().loadIcon(this.packageManager);
        } catch (Exception ex) {
            return this.activity.getResources().getDrawable(R.drawable.ic_launcher);
        }
    }

    public String getLabel() {
        return this.stripNbsp(this.getApplicationInfo().loadLabel(this.packageManager).toString());
    }

    public PackageInfo getInstalledInfo() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = this.packageManager.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return packageInfo;
    }

    public ApplicationInfo getApplicationInfo() {
        ApplicationInfo applicationInfo = this.getArchiveInfo().applicationInfo;

        applicationInfo.sourceDir = this.file.getAbsolutePath();
        applicationInfo.publicSourceDir = this.file.getAbsolutePath();

        return applicationInfo;
    }

    public Boolean isInstalled() {
        return this.getInstalledInfo() != null;
    }

}
