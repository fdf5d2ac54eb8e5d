/*
 * Loads every external image above zero size with a CursorLoader sorted by display name and shows
 * it through MediaCursorAdapter with 50dp thumbnails. Tapping a row or running sendAll goes
 * through select, which keeps two records in step: the shared TransferFileManager keyed by path
 * and the SyncSelection singleton's list of picked paths. After each change, reportItemSelected
 * pushes the type-0 count, the total size and a selected-versus-listed count to the host
 * SyncBaseActivity.
 */
package cn.m15.gotransfer.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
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
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;
import cn.m15.gotransfer.utils.ImageUtils;

import java.io.File;
import java.util.List;

import unnamed.MediaCursorAdapter;
import unnamed.MediaItemHolder;
import unnamed.SyncSelection;
import unnamed.ThumbnailWriter;

/**
 * Sync page of type 0 (pictures): lists the external images from MediaStore with a size above
 * zero. A picked picture goes into the transfer list and its path into the SyncSelection list.
 */
public class PictureChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /** Index 1 is the name, 2 the size and 3 the file path. */
    private static final String PROJECTION[] = { BaseColumns._ID, MediaColumns.DISPLAY_NAME,
            MediaColumns.SIZE, MediaColumns.DATA };

    /**
     * Bound to the loader's cursor; rows are read with the PROJECTION indexes.
     */
    MediaCursorAdapter adapter;
    TransferFileManager transferManager;
    private ThumbnailWriter thumbnail;

    /**
     * Returns quietly when detached, since getActivity is then null. The select-all state compares
     * the SyncSelection list size with the rows listed, for example 12 of 12.
     */
    void reportItemSelected() {
        SyncBaseActivity activity = (SyncBaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.showSelectionBar();
        activity.updateSelection(0, transferManager.getCount(0), transferManager.getTypeTotalSize(0));
        activity.updateSelectAll(SyncSelection.getInstance().getSelectedPictures().size(), adapter.getCount());
    }

    /**
     * The contains checks keep repeated selects from adding a second TransferFile or a duplicate
     * path. Each newly selected file gets a fresh TransferFile, not a pooled one.
     */
    private void select(String path, String name, long size, boolean selected) {
        // This is the singleton's own list, so changes here are seen by every reader of
        // SyncSelection.
        List paths = SyncSelection.getInstance().getSelectedPictures();
        if (selected) {
            if (!transferManager.contains(path)) {
                TransferFile file = new TransferFile();
                file.path = path;
                file.name = name;
                file.fileType = 0;
                file.size = size;
                transferManager.putFile(path, file);
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        } else {
            transferManager.removeFile(path);
            paths.remove(path);
        }
    }

    /**
     * Selects (selectAll true) or clears every listed picture in the background, then refreshes.
     */
    public void sendAll(final MenuItem menuItem, final boolean selectAll) {
        menuItem.setEnabled(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Walks the adapter's current cursor and moves its position. Rows whose file is
                // missing are skipped, so they are neither selected nor cleared.
                Cursor cursor = adapter.getCursor();
                if (cursor != null) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String path = cursor.getString(3);
                        if (path != null && new File(path).exists()) {
                            select(path, cursor.getString(1), cursor.getLong(2), selectAll);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after the walk, then refreshes the rows and the host's
                // counts.
                menuItem.setEnabled(true);
                adapter.notifyDataSetChanged();
                reportItemSelected();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // At density 2.0 this gives a 100px thumbnail size.
        int thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F,
                getResources().getDisplayMetrics());
        thumbnail = ImageUtils.createImageFetcher(getActivity(), thumbnailSize, R.drawable.thumb_default);
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_page, null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        transferManager = TransferFileManager.getInstance();
        transferManager.setDatabaseMode(true);
        ListView listView = (ListView) getView().findViewById(R.id.media_list);
        listView.setOnItemClickListener(this);
        adapter = new MediaCursorAdapter(getActivity(), 0, thumbnail);
        listView.setAdapter(adapter);
        // Called last so that adapter exists before any onLoadFinished delivery.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                "_size > 0", null, MediaColumns.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty result leaves the adapter's current cursor and pictureCount as they
        // were.
        if (cursor != null && cursor.getCount() > 0) {
            adapter.setCursor(cursor);
            SyncSelection.getInstance().pictureCount = cursor.getCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the loader's cursor from the adapter when the loader resets it.
        adapter.setCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        String path = cursor.getString(3);
        // The new state is the opposite of the current one: true when the path is not yet in the
        // transfer manager.
        boolean selected = !transferManager.contains(path);
        select(path, cursor.getString(1), cursor.getLong(2), selected);
        ((MediaItemHolder) view.getTag()).checkView.setSelected(selected);
        reportItemSelected();
    }
}
