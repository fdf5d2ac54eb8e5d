/*
 * Exports the device's SMS messages to a zipped JSON archive and imports them back, as the task
 * TaskFactory builds for code 7. startExport reads the SMS provider in date order into SmsEntry
 * objects, serializes them with fastjson, writes them under the zip name for type 7 and registers
 * the file with TransferFileManager. startImport hands the archive to an SmsImportThread, which
 * calls back into formatEntry, initAppOps and setSmsWriteMode. initAppOps must run before
 * setSmsWriteMode, which does nothing while no package info is held.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.utils.FormatUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SmsBackupTask extends SyncTask {
	private String zipName;
	/**
	 * Static, so each export overwrites the JSON shared by all instances.
	 */
	private static String smsJson;
	static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final String[] PROJECTION = new String[] { "address", "date", "read",
			"type", "body", "person" };
	static final String[] ADDRESS_DATE_PROJECTION = new String[] { "address", "date" };
	public static int[] opCodes = new int[] { 14, 15, 16, 18, 20 };
	private AppOpsManager appOpsManager;
	private PackageInfo packageInfo;

	public SmsBackupTask() {
		this.zipName = FileTypes.zipNameForType(7);
	}

	/**
	 * Puts a localized label for the six known message types (none for other types), then person,
	 * address, formatted date and body separated by spaces; a null entry gives null. An inbox
	 * entry with person "7", address "5550100" and body "hi" gives the inbox label followed
	 * directly by "7 5550100 <date> hi".
	 */
	String formatEntry(Context context, SmsEntry entry) {
		if (entry != null) {
			StringBuffer buffer = new StringBuffer();
			switch (entry.type) {
			case Telephony.Sms.MESSAGE_TYPE_INBOX:
				buffer.append(context.getResources().getString(R.string.sms_type_inbox));
				break;
			case Telephony.Sms.MESSAGE_TYPE_SENT:
				buffer.append(context.getResources().getString(R.string.sms_type_sent));
				break;
			case Telephony.Sms.MESSAGE_TYPE_DRAFT:
				buffer.append(context.getResources().getString(R.string.sms_type_draft));
				break;
			case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
				buffer.append(context.getResources().getString(R.string.sms_type_outbox));
				break;
			case Telephony.Sms.MESSAGE_TYPE_FAILED:
				buffer.append(context.getResources().getString(R.string.sms_type_failed));
				break;
			case Telephony.Sms.MESSAGE_TYPE_QUEUED:
				buffer.append(context.getResources().getString(R.string.sms_type_queued));
			}

			buffer.append(entry.person + " " + entry.address + " "
					+ FormatUtils.formatDateTime(entry.date) + " " + entry.body);
			return buffer.toString();
		} else {
			return null;
		}
	}

	public static int countSms(Context context) {
		Cursor cursor = context.getContentResolver().query(SMS_URI, PROJECTION, null, null, "date");
		// A null cursor counts as zero messages.
		int count = cursor != null ? cursor.getCount() : 0;
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	// sets the app-ops mode of operation 15 for this package via reflection
	void setSmsWriteMode(int mode) {
		// Acts only after initAppOps has set packageInfo; reflection errors are printed and
		// otherwise ignored.
		if (this.packageInfo != null)
			try {
				Class appOpsClass = Class.forName("android.app.AppOpsManager");
				Method setMode = appOpsClass.getDeclaredMethod("setMode", new Class[] {
						Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE });
				setMode.invoke(this.appOpsManager, 15,
						this.packageInfo.applicationInfo.uid, this.packageInfo.packageName, mode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

	}

	/**
	 * If the package lookup fails, packageInfo keeps its earlier value (null on a first call), and
	 * setSmsWriteMode then does nothing.
	 */
	final void initAppOps(Context context) {
		this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();

		try {
			this.packageInfo = packageManager.getPackageInfo(packageName, 8704);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void startExport(Context context) {
		// Any exception is printed and swallowed, and the steps after it do not run.
		try {
			ArrayList entries = new ArrayList();
			Cursor cursor = context.getContentResolver().query(SMS_URI, PROJECTION, null, null,
					"date");
			SmsEntry entry;
			if (cursor != null) {
				smsCount = cursor.getCount();

				while (cursor.moveToNext()) {
					entry = new SmsEntry();
					String address = cursor.getString(0);
					long date = cursor.getLong(1);
					int read = cursor.getInt(2);
					int type = cursor.getInt(3);
					String body = cursor.getString(4);
					String person = cursor.getString(5);
					// A null address or body is stored as an empty string; person stays null when
					// absent.
					if (address == null) {
						address = "";
					}

					entry.address = address;
					if (body == null) {
						body = "";
					}

					entry.body = body;
					entry.date = date;
					entry.read = read;
					entry.type = type;
					entry.person = person;
					entries.add(entry);
				}

				cursor.close();
			}

			int size = entries.size();
			smsJson = JSON.toJSONString(entries);
			this.writeZip(this.zipName, smsJson);
			smsCount = size;
			// Registers the archive under type 7 with the number of messages written.
			TransferFileManager.getInstance().addFileByPath(7, this.zipName, size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startImport(Context ctx, String archivePath,
			ImportResult importResult, SyncCallback callback) {
		(new SmsImportThread(this, callback, ctx, archivePath, importResult)).start();
	}

}
