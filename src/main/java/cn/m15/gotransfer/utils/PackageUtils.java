/*
 * Package helpers: looking up installed package info and its APK path, sharing a file, and testing
 * for system apps. shareFile prefers sending straight to a system Bluetooth app that requests
 * BLUETOOTH_ADMIN, and otherwise falls back to a chooser.
 */
package cn.m15.gotransfer.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;

import java.io.File;
import java.util.List;

public class PackageUtils {
	/**
	 * Returns null when the package is not installed, since the lookup error is caught.
	 */
	public static PackageInfo getPackageInfo (String packageName){
		PackageManager packageManager = GoTransferApplication.getInstance().getPackageManager(); 
		PackageInfo packInfo = null; 
		try {
			packInfo = packageManager.getPackageInfo(packageName,0);
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		} 
		return packInfo;
	}
	
	public static String getApkPath(PackageInfo packageInfo)
	{
		// A null package info gives an empty path rather than an exception.
		return packageInfo == null ? "" : packageInfo.applicationInfo.publicSourceDir;
	}
	
	public static void shareFile(Context context,String filePath)
	{
		// Without a Bluetooth adapter the method returns silently and nothing is shared.
		if(BluetoothAdapter.getDefaultAdapter() == null)
			return;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		// NEW_TASK lets a non-Activity context start the share.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PackageManager packageManager = context.getPackageManager();
		boolean havePermission = false;
		PackageInfo packageInfo;
		List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
		if(infos.size() > 0){
			ResolveInfo info =  null; 
			for (ResolveInfo candidate : infos) { 
				try{
					packageInfo = packageManager.getPackageInfo(candidate.activityInfo.packageName,PackageManager.GET_PERMISSIONS);
					boolean systemApp = isSystemApp(packageInfo);
					// A candidate qualifies only if its package name ends with "bluetooth", it is
					// a system app and it requests BLUETOOTH_ADMIN; the first match wins.
					if(candidate.activityInfo.packageName.endsWith("bluetooth") && systemApp){
						for (String permission : packageInfo.requestedPermissions) { 
							if("android.permission.BLUETOOTH_ADMIN".equals(permission)){
								havePermission = true;
								break;
							}
						}
						if(havePermission){
							info = candidate;
							break;
						}
					}
				}catch (PackageManager.NameNotFoundException e) { 
					// Packages that cannot be looked up are skipped.
					continue;
				} 
			}
			// havePermission turns true only right before info is assigned in the same pass, so
			// info is non-null here.
			if(havePermission){
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		if(havePermission){
			context.startActivity(intent);
		}else{
			Toast.makeText(context, R.string.send_to_receive_not_bluetooth_on, Toast.LENGTH_SHORT).show();
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_files)));
		}
	}
	
	public static boolean isSystemApp(PackageInfo pInfo) { 
		// Tests the FLAG_SYSTEM bit of the application flags.
		return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
}
