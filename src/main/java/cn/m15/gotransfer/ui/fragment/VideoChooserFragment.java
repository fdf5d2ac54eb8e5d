/*
 * Lists MediaStore video files of nonzero size, sorted by display name and shown with thumbnails,
 * and lets taps toggle them in the shared TransferFileManager as type 1. onCreate sizes and builds
 * the thumbnail fetcher. onActivityCreated then gives it to the MediaCursorAdapter and starts
 * loader 1, whose cursor the adapter binds. A tap adds a pooled TransferFile under the row's path
 * or removes and recycles it, flips the row's check view and reports to the host activity;
 * VideoSendTask does select-all and clear-all.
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
import android.util.TypedValue;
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
import cn.m15.gotransfer.utils.ImageUtils;

import unnamed.SyncSelection;
import unnamed.MediaCursorAdapter;
import unnamed.MediaItemHolder;
import unnamed.ThumbnailWriter;

public class VideoChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	MediaCursorAdapter adapter;
	private ListView listView;
	TransferFileManager transferManager;
	/**
	 * Built in onCreate and passed to the adapter in onActivityCreated.
	 */
	private ThumbnailWriter thumbnail;
	private int thumbnailSize;
	/**
	 * The code reads index 1 as the display name, 2 as the size and 3 as the file path, so this
	 * order must hold.
	 */
	private static final String PROJECTION[] = { BaseColumns._ID,
			MediaColumns.DISPLAY_NAME, MediaColumns.SIZE, MediaColumns.DATA,
			MediaColumns.DATE_MODIFIED, MediaColumns.MIME_TYPE, "duration" };
	TransferFilePool fileBuilder;

	/**
	 * Requires a SyncBaseActivity host, since each call casts getActivity(); it updates the type-1
	 * selection and compares its count with the list's row count.
	 */
	public void reportItemSelected(int count, long totalSize) {
		((SyncBaseActivity) getActivity()).showSelectionBar();
		((SyncBaseActivity) getActivity()).updateSelection(1, count, totalSize);
		((SyncBaseActivity) getActivity()).updateSelectAll(count, adapter.getCount());
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		// The loader closes the cursor it delivered before, so an empty result is taken too. A null
		// result leaves the previous cursor and the stored video count unchanged.
		if (cursor != null) {
			adapter.setCursor(cursor);
			SyncSelection.getInstance().videoCount = cursor.getCount();
		}
	}

	/**
	 * VideoSendTask re-enables the item when it finishes, but only if the activity is still alive
	 * then.
	 */
	public void sendAll(MenuItem menuItem, boolean refresh) {
		menuItem.setEnabled(false);
		new VideoSendTask(this, refresh, menuItem).execute(new Void[0]);
	}

	@Override
	public void onActivityCreated(Bundle savedBundle) {
		super.onActivityCreated(savedBundle);
		fileBuilder = new TransferFilePool(5);
		transferManager = TransferFileManager.getInstance();
		transferManager.setDatabaseMode(true);
		getLoaderManager().initLoader(1, null, this);
		listView = (ListView) getView().findViewById(R.id.media_list);
		listView.setOnItemClickListener(this);
		// Relies on thumbnail having been set in onCreate, which the fragment lifecycle runs
		// before onActivityCreated.
		adapter = new MediaCursorAdapter(getActivity(), 1, thumbnail);
		listView.setAdapter(adapter);

	}

	@Override
	public void onCreate(Bundle bundle) {
		// 50 dp in pixels; for example, 100 px at density 2.0.
		thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F,
				getResources().getDisplayMetrics());
		// The fetcher gets the pixel size and a default video drawable.
		thumbnail = ImageUtils.createImageFetcher(getActivity(),
				thumbnailSize, R.drawable.ic_onesend_default_video);
		super.onCreate(bundle);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
		// Rows with a zero size column are left out.
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
				"_size > 0", null, MediaColumns.DISPLAY_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conversation_page, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		String path = cursor.getString(3);
		// The path alone decides whether the tap selects or deselects the row.
		boolean isSelected = (this.transferManager.contains(path));
		if (!isSelected) {
			TransferFile file = fileBuilder.obtain();
			file.path = (((Cursor) adapter.getItem(position)).getString(3));
			file.name = (((Cursor) adapter.getItem(position)).getString(1));
			file.fileType = 1;
			file.size = ((Cursor) adapter.getItem(position)).getLong(2);
			transferManager.putFile(((Cursor) adapter.getItem(position))
					.getString(3), file);
		} else {
			TransferFile file = transferManager.removeFile(path);
			// The removed entry returns to the pool for reuse.
			fileBuilder.recycle(file);
		}
		((MediaItemHolder) view.getTag()).checkView.setSelected(!isSelected);
		reportItemSelected(transferManager.getCount(1),
				this.transferManager.getTypeTotalSize(1));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor loadedCursor) {
		onCursorLoaded(loader, loadedCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> oldLoader) {
		// Releases the adapter's hold on the reset loader's cursor.
		adapter.setCursor(null);
	}

}
