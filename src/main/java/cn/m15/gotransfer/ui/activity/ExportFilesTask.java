package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.FileTypes;
import cn.m15.gotransfer.ui.widget.CheckView;
import cn.m15.gotransfer.utils.ZipUtil;

import java.io.File;
import java.io.IOException;

import unnamed.ExportedContacts;
import unnamed.ScanConfig;
import unnamed.StorageUtil;

/**
 * Zips the export for type 6 (contacts.vcf and the Pic directory from StorageUtil.getDirectory(6))
 * into the archive named by FileTypes.zipNameForType(6).
 */
class ExportFilesTask extends AsyncTask<Void, Void, Boolean> {

	final SyncSelectActivity activity;

	ExportFilesTask(SyncSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// bundle the exported contacts and their pictures into one archive
		File[] files = new File[] {
				new File(StorageUtil.getDirectory(6) + "/contacts.vcf"),
				new File(StorageUtil.getDirectory(6) + "/Pic") };
		File dest = new File(FileTypes.zipNameForType(6));
		try {
			ZipUtil.zip(dest, "", files);
		} catch (IOException e) {
			e.printStackTrace();
			// A part-written archive is not kept, so no later tap reuses it.
			dest.delete();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Clears the running entry before the refresh calls, so the summary and actions see type 6
		// as finished.
		activity.pendingTypes.delete(6);
		if (!result) {
			// Nothing was packed: the type is left unticked.
			activity.findCheckView(6).setChecked(false, "", 0);
			activity.updateConfirmButton();
			return;
		}
		activity.transferManager.addFileByPath(6,
				FileTypes.zipNameForType(6),
				ExportedContacts.count(activity));

		activity.updateSizeText();
		activity.updateConfirmButton();

		CheckView checkView = activity.findCheckView(6);

		int count = 0;
		// With scanMode 0 the row shows the unsupported-scan text instead of a count.
		if (ScanConfig.scanMode != 0) {
			count = activity.transferManager
					.getCount(6);
			checkView.setChecked(true, "" + count, 0);
		} else {
			checkView.setChecked(true,
					""
							+ activity.getString(R.string.unsupported_scan),
					0);
		}

		super.onPostExecute(result);
	}

}
