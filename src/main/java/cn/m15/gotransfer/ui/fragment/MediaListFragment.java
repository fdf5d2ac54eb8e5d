/*
 * Shows the device's video and audio files as expandable groups and lets the user pick files for
 * transfer. Two cursor loaders (id 1 video, id 2 audio) fetch only file paths. Once both have
 * delivered, a small group cursor goes to MediaTreeAdapter, which queries full rows per group.
 * Child clicks here and group clicks through GroupClickListener move TransferFile objects between
 * a pool and the shared TransferFileManager, keep selectedPaths and groupCheckedCounts in step,
 * then call onAction. The thumbnail loader created in onCreate follows the fragment's pause,
 * resume and destroy.
 */
package cn.m15.gotransfer.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferFilePool;
import cn.m15.gotransfer.ui.activity.ActionCallback;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.widget.FloatingGroupAdapter;
import cn.m15.gotransfer.ui.widget.FloatingGroupExpandableListView;
import cn.m15.gotransfer.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ThumbnailWriter;

public class MediaListFragment extends Fragment implements LoaderManager.LoaderCallbacks,
		ExpandableListView.OnChildClickListener, ActionCallback {
	/**
	 * Set when each loader delivers; the group list waits for both, and resetLoaders clears them.
	 */
	private boolean audioLoaded;
	/**
	 * Group cursor rows of (_id, name); each stays null until its media type delivers at least one
	 * row.
	 */
	private String[] audioGroupRow;
	private String[] videoGroupRow;
	private boolean videoLoaded;
	private ProgressBar progressBar;
	private FloatingGroupExpandableListView listView;
	private MediaTreeAdapter adapter;
	private int thumbnailSize;
	/**
	 * Loads video thumbnails for the adapter and is paused by MediaScrollListener during flings.
	 */
	ThumbnailWriter thumbnailLoader;
	/**
	 * Maps each selected file path to the name of the group it was selected in.
	 */
	HashMap selectedPaths;
	/**
	 * A copy of selectedPaths taken each time the adapter queries a group's children.
	 */
	HashMap childSelectionSnapshot;
	/**
	 * Number of selected files per group name; the adapter compares it with the group's row count
	 * to set the group checkbox.
	 */
	Map<String, Integer> groupCheckedCounts;
	TransferFilePool transferFilePool;
	TransferFileManager transferManager;
	/**
	 * The adapter reads columns by position: name at 1, size at 2, path at 3, duration at 6.
	 */
	final static String[] videoProjection = new String[] { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.DURATION };

	/**
	 * Same layout as the video projection plus ARTIST, so the extra column lets the adapter tell
	 * audio rows from video rows.
	 */
	final static String[] audioProjection = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST };
	Uri audioUri = Audio.Media.EXTERNAL_CONTENT_URI;
	Uri videoUri = Video.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Returns 2 for the music group and 1 for any other name; the result becomes a TransferFile's
	 * fileType.
	 */
	final int getGroupType(String groupName) {
		return TextUtils
				.equals(groupName, getResources().getString(R.string.group_music)) ? 2
				: 1;
	}

	@Override
	public void onAction() {
		((MainActivity) getActivity()).refreshSelection();
	}

	/**
	 * Loader id 1 is video and 2 is audio. A loader is marked as delivered even when its cursor is
	 * null or empty, so an empty media type never blocks the list. It just gets no group row. The
	 * loader owns the cursor, watches it for changes and may deliver it again, so it is rewound, not
	 * closed.
	 */
	public void handleLoadedCursor(Loader loader, Cursor data) {
		switch (loader.getId()) {
		case 1:
			videoLoaded = true;
			break;
		case 2:
			audioLoaded = true;
			break;
		default:
			break;
		}

		if (data != null && data.getCount() > 0) {
			try {
				String groupName = "";
				switch (loader.getId()) {
				case 1:
					groupName = getResources().getString(R.string.group_video);
					videoGroupRow = new String[] { "0", groupName };
					break;
				case 2:
					groupName = getResources().getString(R.string.group_music);
					audioGroupRow = new String[] { "1", groupName };
					break;
				}

				// Counts the paths already selected. For example, 3 rows of which 2 are selected
				// give 2.
				int checkedCount = 0;

				while (data.moveToNext()) {
					// The loader projects only DATA, so column 0 is the file path.
					String path = data.getString(0);
					if (transferManager.contains(path)) {
						checkedCount++;
					}
				}

				groupCheckedCounts.put(groupName, checkedCount);
			} finally {
				data.moveToPosition(-1);
			}
		}

		// The group list is built only after both loaders have delivered
		if (audioLoaded && videoLoaded) {
			// Audio is added first, so the music group appears above the video group; a type with
			// no rows gets no group.
			String[] columns = { BaseColumns._ID, "name" };
			MatrixCursor groupCursor = new MatrixCursor(columns, columns.length);
			if (audioGroupRow != null)
				groupCursor.addRow(audioGroupRow);
			if (videoGroupRow != null)
				groupCursor.addRow(videoGroupRow);
			// changeCursor gives the adapter the new group cursor and closes the previous one.
			adapter.changeCursor(groupCursor);

			final int groupCount = groupCursor.getCount();
			// Every group starts expanded.
			for (int i = 0; i < groupCount; i++)
				listView.expandGroup(i);
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the progress bar and reloads both media types; the list reappears once both loaders
	 * deliver again.
	 */
	public void resetLoaders() {
		audioLoaded = false;
		videoLoaded = false;
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		getLoaderManager().restartLoader(1, null, this);
		getLoaderManager().restartLoader(2, null, this);
	}

	/**
	 * Sets every group's checked count to 0 and refreshes the checkboxes, without touching the
	 * transfer manager or selectedPaths; onAction runs even before the adapter exists.
	 */
	public void resetCheckedCounts() {
		if (adapter != null) {
			for (Iterator iterator = groupCheckedCounts.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				// Replacing an existing key's value is not a structural change, so the entry
				// iterator stays valid.
				groupCheckedCounts.put(key, 0);
			}

			adapter.notifyDataSetChanged();
		}
		onAction();
	}

	public void hideContent() {
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pool built with size 5; obtained entries go into the transfer manager and are recycled
		// when removed.
		transferFilePool = new TransferFilePool(5);
		transferManager = TransferFileManager.getInstance();
		groupCheckedCounts = new HashMap<String, Integer>();
		selectedPaths = new HashMap<String, String>();

		progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		listView = (FloatingGroupExpandableListView) getView().findViewById(R.id.media);
		listView.setOnScrollListener(new MediaScrollListener(this));

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.fragment_media_footer, null, false);

		// The footer is 48dp tall converted to pixels, for example 96 px at density 2.0.
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics())));
		listView.addFooterView(footer);

		adapter = new MediaTreeAdapter(this, getActivity());
		// The tree adapter is wrapped so the floating-group list view can use it.
		FloatingGroupAdapter floatingAdapter = new FloatingGroupAdapter(adapter);
		listView.setAdapter(floatingAdapter);
		listView.setOnChildClickListener(this);

		// These ids must match the cases in onCreateLoader and handleLoadedCursor.
		getLoaderManager().initLoader(1, null, this);
		getLoaderManager().initLoader(2, null, this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		// The child cursor sits on the clicked row and uses the full projection, so column 3 is
		// the path.
		Cursor cursor = (Cursor) adapter.getChild(groupPosition, childPosition);
		String path = cursor.getString(3);
		File file = null;

		if (!TextUtils.isEmpty(path)) {
			file = new File(path);
		}
		if (file != null && file.exists()) {
			// A path already in the transfer manager means this click deselects it.
			boolean removed = transferManager.contains(path);
			Cursor group = adapter.getGroup(groupPosition);
			String groupName = group.getString(1);
			int checkedCount = groupCheckedCounts.get(groupName);

			ChildViewHolder holder = (ChildViewHolder) v.getTag();
			// The check button shows the new state before the selection data is updated.
			holder.checkButton.setSelected(!removed);
			if (!removed) {
				TransferFile transferFile = transferFilePool.obtain();
				transferFile.path = path;
				transferFile.fileType = getGroupType(groupName);
				transferFile.name = file.getName();
				transferFile.size = file.length();

				transferManager.putFile(path, transferFile);

				selectedPaths.put(path, groupName);
				groupCheckedCounts.put(groupName, ++checkedCount);
			} else {
				TransferFile transferFile = transferManager.removeFile(path);
				transferFilePool.recycle(transferFile);
				selectedPaths.remove(path);
				groupCheckedCounts.put(groupName, --checkedCount);
			}

			// The child's button is already updated, so the list refreshes only when the group
			// checkbox may flip: at a count of 0 or within one of the row count, for example at 0,
			// 9 and 10 with 10 rows.
			if (checkedCount == 0 || checkedCount > cursor.getCount() - 2)
				adapter.notifyDataSetChanged();
			onAction();
		} else {
			// A row with an empty path or a missing file cannot be selected.
			Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
		}
		// Returning true marks the click as handled.
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
		// 50dp in pixels, for example 100 px at density 2.0, used as the thumbnail size.
		thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
		thumbnailLoader = ImageUtils.createImageFetcher(getActivity(), thumbnailSize,
				R.drawable.ic_club_gotransfer_icon);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Both loaders select only the path column of non-empty files, sorted by display name; an
		// unknown id yields null.
		CursorLoader cursorLoader = null;
		switch (id) {
		case 1:
			cursorLoader = new CursorLoader(getActivity(), videoUri, new String[] { Video.Media.DATA },
					"_size > 0 ", null, Video.Media.DISPLAY_NAME);
			break;
		case 2:
			cursorLoader = new CursorLoader(getActivity(), audioUri, new String[] { Audio.Media.DATA },
					"_size > 0 ", null, Audio.Media.DISPLAY_NAME);
			break;
		}

		return cursorLoader;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_media, null);
	}

	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(1);
		getLoaderManager().destroyLoader(2);
		// Loaders are destroyed and the thumbnail loader released when the fragment is destroyed.
		thumbnailLoader.release();
	}

	public void onLoadFinished(Loader loader, Object data) {
		handleLoadedCursor(loader, (Cursor) data);
	}

	/**
	 * Drops the group cursor. Loaders are only reset while they are destroyed, so they are not
	 * restarted here.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		if (adapter != null)
			adapter.changeCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears any fling pause, tells pending thumbnail tasks to quit early and stops the
		// loader; onResume lets tasks run again.
		thumbnailLoader.setPauseWork(false);
		thumbnailLoader.setExitTasksEarly(true);
		thumbnailLoader.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		thumbnailLoader.setExitTasksEarly(false);
	}
}
