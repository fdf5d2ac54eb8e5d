/*
 * Off the UI thread, adds every real app of the chooser grid to the shared TransferFileManager as
 * type 4, or removes them. It then refreshes the grid and reports the new type-4 count and total
 * size. Padding entries at the end of the adapter are left alone.
 */
package cn.m15.gotransfer.ui.fragment;

import android.os.AsyncTask;
import android.view.MenuItem;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.utils.AppItem;

class AppsSendTask extends AsyncTask {

	final AppsChooserFragment fragment;
	final boolean selected;
	final MenuItem menuItem;

	AppsSendTask(AppsChooserFragment chooserFragment, boolean selectAll, MenuItem item)
	{
		super();
		fragment = chooserFragment;
		selected = selectAll;
		menuItem = item;
	}

	protected Void prepareFiles(Void taskParams[])
	{
		if(selected)
		{
			AppItem appItem = null;
			int i = 0;
			// Stops before the padding: with 10 loaded apps and paddingCount 4, the adapter holds
			// 14 items, so j is 10 and items 0 to 9 are handled.
			int j = fragment.adapter.getCount() - fragment.paddingCount;
			
			while(i < j) 
			{
				appItem = fragment.adapter.getItem(i);
				// Each app gets a TransferFile from the fragment's pool, stored under its APK
				// path.
				TransferFile addedFile = fragment.fileBuilder.obtain();
				addedFile.path = appItem.apkFile.getPath();
				addedFile.fileType = 4;
				addedFile.name = appItem.getLabel() + ".apk";
				addedFile.size = appItem.apkFile.length();
				fragment.transferManager.putFile(addedFile.path, addedFile);
				i++;
			}
			
		} else
		{
			fragment.transferManager.removeByType(4);
			// removeByType clears only the sync screen's (database mode) list; the main
			// screen's list is cleared app by app.
			for (int i = 0; i < fragment.adapter.getCount() - fragment.paddingCount; i++)
			{
				fragment.transferManager.removeFile(fragment.adapter.getItem(i).apkFile.getPath());
			}
		}
		
		return null;
	}

	protected void onFinished(Void taskResult)
	{
		if(fragment.getActivity() != null && !fragment.getActivity().isFinishing())
		{
			fragment.adapter.notifyDataSetChanged();
			fragment.onAction();
			menuItem.setEnabled(true);
		}
		// Runs outside the guard: with the fragment detached, reportItemSelected's instanceof
		// check is false and nothing is reported.
		fragment.reportItemSelected(fragment.transferManager.getCount(4), fragment.transferManager.getTypeTotalSize(4));
	}

	@Override
	protected Object doInBackground(Object taskParams[])
	{
		return prepareFiles((Void[])taskParams);
	}

	@Override
	protected void onPostExecute(Object taskResult)
	{
		onFinished((Void)taskResult);
	}
}
