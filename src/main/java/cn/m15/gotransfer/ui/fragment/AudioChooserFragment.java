/*
 * Lists MediaStore audio files of nonzero size, sorted by display name, and lets taps toggle them
 * in the shared TransferFileManager as type 2. Loader 2 hands its cursor to a MediaCursorAdapter.
 * A tap reads the row's path, then either adds a pooled TransferFile or removes and recycles the
 * existing one. It also flips the row's check view and reports count, size and list length to the
 * host activity. AudioSendTask uses the package-visible adapter, pool and manager for select-all
 * and clear-all.
 */
package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferFilePool;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;

import unnamed.SyncSelection;
import unnamed.MediaCursorAdapter;
import unnamed.MediaItemHolder;

public class AudioChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	MediaCursorAdapter adapter;
	private ListView listView;
	TransferFileManager transferManager;
    /**
     * Column order matters: the code reads index 1 as the display name, 2 as the size and 3 as the
     * file path.
     */
    private static final String PROJECTION[] = { BaseColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.SIZE, MediaColumns.DATA, MediaColumns.DATE_MODIFIED, MediaColumns.MIME_TYPE, "duration" };
    TransferFilePool fileBuilder;

	/**
	 * Requires a SyncBaseActivity host, since each call casts getActivity(); the select-all state
	 * compares the type-2 count with every row of the list.
	 */
	public void reportItemSelected(int count, long totalSize) {
		((SyncBaseActivity)getActivity()).showSelectionBar();
		((SyncBaseActivity)getActivity()).updateSelection(2, count, totalSize);
		((SyncBaseActivity)getActivity()).updateSelectAll(count, adapter.getCount());
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor loadedCursor) {
		// The loader closes the cursor it delivered before, so an empty result is taken too. A null
		// result leaves the previous cursor and the stored audio count unchanged.
		if(loadedCursor != null)
		{
			adapter.setCursor(loadedCursor);
			SyncSelection.getInstance().audioCount = loadedCursor.getCount();
		}
	}

	/**
	 * The item stays disabled until AudioSendTask finishes, and that task re-enables it only while
	 * the activity is alive.
	 */
	public void sendAll(MenuItem menuItem, boolean refresh) {
		menuItem.setEnabled(false);
		new AudioSendTask(this, refresh, menuItem).execute(new Void[0]);
	}

	@Override
	public void onActivityCreated(Bundle savedBundle) {
		super.onActivityCreated(savedBundle);
		fileBuilder = new TransferFilePool(5);
		transferManager = TransferFileManager.getInstance();
		// Database mode is switched on before any selection is made from this list.
		transferManager.setDatabaseMode(true);
		getLoaderManager().initLoader(2, null, this);
		listView = (ListView) getView().findViewById(R.id.media_list);
		listView.setOnItemClickListener(this);
		adapter = new MediaCursorAdapter(getActivity(), 2, null);
		listView.setAdapter(adapter);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
		// Rows whose size column is zero are left out.
		return new CursorLoader(getActivity(),
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
				"_size > 0 ", null, MediaColumns.DISPLAY_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conversation_page, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.transferManager.getCount(2);
		Cursor cursor = (Cursor) adapter.getItem(position);
		cursor.getCount();
		String path = cursor.getString(3);
		// The file path alone decides whether a tap selects or deselects the row.
		boolean isSelected = (this.transferManager.contains(path));
		if (!isSelected) {
			TransferFile file = fileBuilder.obtain();
			file.path = (((Cursor) adapter.getItem(position)).getString(3));
			file.name = (((Cursor) adapter.getItem(position)).getString(1));
			file.fileType = 2;
			file.size = ((Cursor) adapter.getItem(position)).getLong(2);
			transferManager.putFile(((Cursor) adapter.getItem(position))
					.getString(3), file);
		} else {
			TransferFile file = transferManager.removeFile(path);
			// The removed entry goes back to the pool for later obtain calls.
			fileBuilder.recycle(file);
		}
		((MediaItemHolder) view.getTag()).checkView.setSelected(!isSelected);
		reportItemSelected(transferManager.getCount(2),
				this.transferManager.getTypeTotalSize(2));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor loadedCursor) {
		onCursorLoaded(loader, loadedCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> oldLoader) {
		// Drops the adapter's cursor, so rows are no longer bound from the reset loader's data.
		adapter.setCursor(null);
	}
}
