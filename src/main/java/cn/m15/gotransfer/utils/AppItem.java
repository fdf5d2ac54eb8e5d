/*
 * Wraps one installed app for AppListLoader, loading its label and icon lazily and falling back
 * when the APK file is gone. An item can also be built from a label alone, with no app info or
 * APK. iconLoaded is shared by both loaders: it is set true when a load finds the APK present and
 * false when a check finds it missing.
 */
package cn.m15.gotransfer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import cn.m15.gotransfer.ui.widget.AppListLoader;

import java.io.File;

public class AppItem{
	private ApplicationInfo appInfo;
	private String label;
	private Drawable icon;
	private AppListLoader host;
	public File apkFile;
	private boolean iconLoaded;

	public AppItem(AppListLoader host, ApplicationInfo appInfo) {
		this.host = host;
		this.appInfo = appInfo;
		// The APK path comes from sourceDir and is checked for existence on every load.
		apkFile = new File(appInfo.sourceDir);
	}

	public AppItem(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void loadLabel(Context context) {
		// Loads when the label is missing or iconLoaded is false; a label-only item keeps its label.
		// A missing APK falls back to the package name and is retried on the next call.
		if (appInfo != null && (label == null || !iconLoaded)) {
			if (!apkFile.exists()) {
				iconLoaded = false;
				label = appInfo.packageName;
				return;
			}
			iconLoaded = true;
			CharSequence sequence = appInfo.loadLabel(context
					.getPackageManager());
			label = sequence != null ? sequence.toString() : appInfo.packageName;
		}
	}

	public Drawable loadIcon() {
		if (icon == null) {
			// On the first load, the icon is cached if the APK exists; otherwise the default icon
			// below is returned.
			if (apkFile != null && apkFile.exists()) {
				icon = appInfo.loadIcon(host.packageManager);
				return icon;
			}
			iconLoaded = false;
		} else {
			// A cached icon is returned as is once iconLoaded is true; otherwise it is reloaded if
			// the APK exists now.
			if (iconLoaded) {
				return icon;
			}
			if (apkFile != null && apkFile.exists()) {
				iconLoaded = true;
				icon = appInfo.loadIcon(host.packageManager);
				return icon;
			}
		}
		// The system default app icon, resolved through the host's context, is used when the APK
		// is missing.
		return host.getHostContext().getResources()
				.getDrawable(android.R.drawable.sym_def_app_icon);
	}

	@Override
	public String toString() {
		// The label is null for an app-backed item until loadLabel runs.
		return label;
	}
}
