package cn.m15.gotransfer.ui.fragment;

import android.os.AsyncTask;
import android.view.MenuItem;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.utils.AppItem;

/**
 * Selects or clears every app in the background, then refreshes the selection state on the UI
 * thread.
 */
class AppsSendTask extends AsyncTask {

	final AppsChooserFragment fragment;
	/**
	 * true adds every listed app; false removes all type-4 entries.
	 */
	final boolean selected;
	final MenuItem menuItem;

	AppsSendTask(AppsChooserFragment appschooserfragment, boolean selectAll, MenuItem item)
	{
		super();
		fragment = appschooserfragment;
		selected = selectAll;
		menuItem = item;
	}

	protected Void prepareFiles(Void avoid[])
	{
		if(selected)
		{
			AppItem appitem = null;
			int i = 0;
			// Stops before the padding at the end. For example, 24 items with 4 padding visit
			// indexes 0 to 19.
			int j = fragment.adapter.getCount() - fragment.paddingCount;
			
			while(i < j) 
			{
				appitem = fragment.adapter.getItem(i);
				TransferFile transferfile = fragment.fileBuilder.obtain();
				transferfile.path = appitem.apkFile.getPath();
				transferfile.fileType = 4;
				transferfile.name = (new StringBuilder(String.valueOf(appitem.getLabel()))).append(".apk").toString();
				transferfile.size = appitem.apkFile.length();
				fragment.transferManager.putFile(transferfile.path, transferfile);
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

	protected void onFinished(Void void1)
	{
		// UI updates run only while the activity is alive; the selection report runs regardless.
		if(fragment.getActivity() != null && !fragment.getActivity().isFinishing())
		{
			fragment.adapter.notifyDataSetChanged();
			fragment.onAction();
			menuItem.setEnabled(true);
		}
		fragment.reportItemSelected(fragment.transferManager.getCount(4), fragment.transferManager.getTypeTotalSize(4));
	}

	@Override
	protected Object doInBackground(Object aobj[])
	{
		return prepareFiles((Void[])aobj);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onFinished((Void)obj);
	}
}
