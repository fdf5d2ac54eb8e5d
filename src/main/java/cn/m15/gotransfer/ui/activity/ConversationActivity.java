/*
 * Lists transfer records from TransferProvider in a ListView, with the cursor loaded in the
 * background by ConversationQueryHandler. onCreate builds the adapter and a thumbnail
 * ImageFetcher, reads the auto-receive setting, creates the query handler through init and
 * registers with EntityRefresher. onStart and every onDataChanged call re-run the query, newest
 * records first. Scroll state is tracked for isListBusy, and image loading is paused during a
 * fling while there is no network. onDestroy unregisters the listener first and then releases the
 * cursor.
 */
package cn.m15.gotransfer.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.database.DataChangeListener;
import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.entity.EntityRefresher;
import cn.m15.gotransfer.utils.ImageUtils;
import unnamed.ImageFetcher;
import unnamed.NetworkState;

public class ConversationActivity extends BaseActivity implements AbsListView.OnScrollListener, DataChangeListener {

	/**
	 * Columns requested by every query in loadConversations.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "packet_id", "filename",
			"is_send", "friend", "file_type", "status", "file_size",
			"created", "position", "localpath", "whole_status",
			"mac_address", "srcpath" };

	private ListView listView;

	private ConversationAdapter adapter;

	private ImageFetcher imageFetcher;

	/**
	 * Null before init and again after releaseQuery; loadConversations and isLoading check for
	 * null, so calls made outside that window do nothing.
	 */
	private ConversationQueryHandler queryHandler;

	// transferId -> position of its first row, date text -> position of its first row
	HashMap recordPositions;
	HashMap datePositions;

	// 是否自动接收
	boolean autoAccept;
	// When set, adapter refreshes are skipped while the list is scrolling.
	boolean pauseRefresh;
	private int thumbnailSize;

	/**
	 * True for any scroll state other than idle; read through isListBusy.
	 */
	boolean isScrolling = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		setTitle(R.string.conversation_title);

		listView = (ListView) findViewById(R.id.conversation_list);

		adapter = new ConversationAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		// Thumbnail edge is a quarter of the screen width less 25dp, e.g. 1080px at density 3:
		// 1080 - 75 = 1005, then 1005 / 4 = 251 by integer division.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		thumbnailSize = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
		thumbnailSize /= 4;

		imageFetcher = ImageUtils.createImageFetcher(this, thumbnailSize, R.drawable.thumb_default);
		imageFetcher.setLoadingImage(R.drawable.conversation_type_picture);

		SharedPreferences autoReceiveSharedPreferences = getSharedPreferences("gotransfer_settings", MODE_PRIVATE);
		// Defaults to false when the setting has never been saved.
		autoAccept = autoReceiveSharedPreferences.getBoolean("gotransfer_auto_receive_files", false);

		// Must run before onStart, because loadConversations needs the handler and does nothing
		// without it.
		init(getContentResolver(), adapter);

		EntityRefresher.getInstance().setDataChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before releasing, so the refresher no longer calls back into a destroyed
		// activity.
		EntityRefresher.getInstance().setDataChangeListener(null);
		releaseQuery();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears any pause left over from a fling and asks the fetcher to end its tasks early
		// while the activity is not in front; onResume resets only the early-exit flag.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isScrolling = false;
		} else {
			isScrolling = true;
		}

		// Image work pauses only for a fling while NetworkState reports no connection; touch
		// scrolling and idle always resume it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (!NetworkState.isConnected()) {
				imageFetcher.setPauseWork(true);
			}
		} else {
			imageFetcher.setPauseWork(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the activity becomes visible, so changes made while it was stopped are
		// shown.
		loadConversations();
	}

	/**
	 * Sets a placeholder icon for type codes 0 to 5. Types 0 and 1 then ask the fetcher to load a
	 * thumbnail from filePath over that placeholder, and type 4 uses the APK's own icon. Any other
	 * code leaves the view unchanged, and a null view does nothing.
	 */
	void showFileIcon(String filePath, int fileType, ImageView fileTypeImage) {
		if (fileTypeImage != null) {
			switch (fileType) {
			case 0:
				fileTypeImage.setImageResource(R.drawable.conversation_type_picture);
				if (imageFetcher != null) {
					imageFetcher.loadImage(filePath, fileTypeImage);
				}
				break;
			case 1:
				fileTypeImage.setImageResource(R.drawable.conversation_type_video);
				if (imageFetcher != null) {
					imageFetcher.loadImage(filePath, fileTypeImage);
				}
				break;
			case 2:
				fileTypeImage.setImageResource(R.drawable.conversation_type_music);
				break;
			case 3:
				fileTypeImage.setImageResource(R.drawable.conversation_type_document);
				break;
			case 4:
				fileTypeImage.setBackgroundColor(Color.TRANSPARENT);
				fileTypeImage.setImageDrawable(ImageUtils.loadApkIcon(this, getPackageManager(), filePath, false));
				break;
			case 5:
				fileTypeImage.setImageResource(R.drawable.conversation_type_folder);
				break;
			}
		}
	}

	// Android3.0之后才提供了executeOnExecutor方法，所以新版本中使用新的方法，旧版本使用execute
	@SuppressLint("NewApi")
	static void runTask(AsyncTask t) {
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named to
		// let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			t.execute(new Void[0]);
		}
	}

	@Override
	public void onDataChanged() {
		loadConversations();
	}

	// 初始化ConversationQueryHandler
	public void init(ContentResolver contentResolver, CursorAdapter cursorAdapter) {
		// Only the first call creates the handler and both position maps; later calls keep them
		// and ignore the adapter they are given.
		if (queryHandler == null) {
			queryHandler = new ConversationQueryHandler(this, contentResolver, cursorAdapter);
			recordPositions = new HashMap();
			datePositions = new HashMap();
		}
	}

	// 加载会话数据
	public void loadConversations() {
		if (queryHandler != null) {
			// isLoading reports this flag.
			queryHandler.querying = true;
			// Token 0, no selection; rows are sorted newest created first, with ties ordered by
			// ascending _id.
			queryHandler.startQuery(0, null, TransferProvider.CONTENT_URI, PROJECTION, null, null, "created DESC, _id");
		}
	}

	// 停止查询
	public void releaseQuery() {
		if (queryHandler != null) {
			// changeCursor(null) closes the current cursor and empties the list; dropping the
			// handler makes later loadConversations calls do nothing.
			queryHandler.adapter.changeCursor(null);
			queryHandler = null;
		}
	}

	// 列表是否正在滚动
	boolean isListBusy() {
		return isScrolling;
	}

	// 判断查询是否正在进行中
	public boolean isLoading() {
		// With no handler there is no query in progress, so the result is false.
		if (queryHandler != null)
			return queryHandler.querying;
		else
			return false;
	}
}
