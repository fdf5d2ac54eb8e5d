/*
 * Browses storage folders so files can be picked for transfer. pathStack holds the folders from a
 * root down to the one shown, and it is empty while the list of roots is shown. Opening a folder
 * pushes it and restarts loader 3, which lists the top folder. onLoadFinished then redraws the
 * breadcrumb and list. The back key pops entries and breadcrumb taps cut the stack. Selections go
 * into the TransferFileManager singleton, after which onAction asks MainActivity to refresh.
 */
package cn.m15.gotransfer.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.ui.activity.ActionCallback;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.fragment.dialog.FileInfoDialog;
import cn.m15.gotransfer.ui.widget.HorizontalListView;
import cn.m15.gotransfer.utils.FileListLoader;
import cn.m15.gotransfer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import unnamed.FileListAdapter;
import unnamed.FileViewHolder;
import unnamed.LogUtil;
import unnamed.StorageUtil;

public class FileChooserFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<TransferFile>>, View.OnKeyListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ActionCallback {
    private ProgressBar progressBar;
    private FileListAdapter adapter;
    /**
     * Storage roots as type 5 entries, filled in onCreate and again when a loader is created with
     * nothing open.
     */
    private List<TransferFile> rootFiles;
    private Stack<File> pathStack;
    /**
     * Package-private so ScrollToEndTask can scroll it.
     */
    HorizontalListView pathBar;
    private ListView listView;
    private View rootView;

    /**
     * Called after each selection toggle.
     */
    @Override
    public void onAction() {
        ((MainActivity) getActivity()).refreshSelection();
    }

    /**
     * Swaps the root prefix for the storage string or the root's folder name, then splits on the
     * separator. For example, storage root "/mnt/sdcard" and "/mnt/sdcard/DCIM/Camera" give three
     * crumbs, one per stack entry. If no root matches, a single empty crumb results.
     */
    private void updateBreadcrumb(File file) {
        String shortPath = "";
        String rootPath;
        for (int i = 0, j = rootFiles.size(); i < j; i++) {
            String currentPath = file.getAbsolutePath();
            rootPath = rootFiles.get(i).path;
            // The root is the stack's first entry, so a root that is a prefix of another root's
            // path is not taken for it.
            if (rootPath.equals(pathStack.firstElement().getAbsolutePath())) {
                if (FileUtils.isRootStorage(getActivity(), rootPath))
                    rootPath = getString(R.string.storage);
                else
                    rootPath = new File(rootFiles.get(i).path).getName();
                // The root's own path length is cut off, so the rest begins with a separator and
                // splits into one crumb per folder.
                shortPath = rootPath + currentPath.substring(rootFiles.get(i).path.length());
                break;
            }
        }

        String[] paths = shortPath.split(File.separator);
        pathBar.setVisibility(View.VISIBLE);
        pathBar.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.file_path_item, R.id.path, paths));
        // Posted so the scroll runs after the bar has laid out its new crumbs.
        pathBar.post(new ScrollToEndTask(this));
    }

    /**
     * Goes to the folder of the crumb at position. Crumb 0 is the stack's first entry, the root,
     * and each further crumb the next entry, so the position tells the folder even where its name
     * also occurs earlier in the path.
     */
    void navigateTo(int position) {
        // With no folder open, crumb taps do nothing.
        if (!pathStack.isEmpty()) {
            String top = pathStack.lastElement().getAbsolutePath();
            // Cuts the stack back to the crumb's folder. For example, top "/mnt/sdcard/a/b" and
            // crumb 1 ("a") keep entries up to "/mnt/sdcard/a".
            if (position < pathStack.size() - 1) {
                // Crumb i is stack entry i, so this is the folder to return to.
                top = pathStack.get(position).getAbsolutePath();
                Stack<File> tmpStack = new Stack<File>();
                for (File path : pathStack) {
                    tmpStack.push(path);
                    if (path.getAbsolutePath().equals(top))
                        break;
                }
                pathStack.clear();
                pathStack.addAll(tmpStack);
                // Reloads the list for the new top of the stack.
                showLoading();
            } else if (isRootPath(top) && rootFiles.size() > 1) {
                pathStack.clear();
                adapter.setItems(rootFiles);
                pathBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The match must be exact, and an empty root list gives false.
     */
    private boolean isRootPath(String path) {
        if (rootFiles.size() > 0) {
            for (TransferFile file : rootFiles) {
                if (path.equals(file.path))
                    return true;
            }
        }

        return false;
    }

    /**
     * Lists one folder entry (type 5) per storage path, replacing the previous roots. With a
     * single root, that root is pushed so browsing starts inside it.
     */
    private void loadRootFiles() {
        // Cleared first, so repeated calls don't duplicate roots.
        rootFiles.clear();
        String[] paths = StorageUtil.getStoragePaths(getActivity());
        if (paths != null && paths.length > 0) {
            TransferFile file;
            for (int i = 0; i < paths.length; ++i) {
                file = new TransferFile();
                file.path = paths[i];
                file.fileType = 5;
                rootFiles.add(file);
            }
            if (paths.length == 1)
                pathStack.push(new File(rootFiles.get(0).path));
        }

		// Logs the raw storage paths, or "null" if none were returned.
		LogUtil.logInfo("FileChooserFragment", Arrays.toString(paths));
	}

    @Override
    public void onLoadFinished(Loader<List<TransferFile>> loader,
            List<TransferFile> data) {
        showLoadedFiles(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<TransferFile>> loader) {
        adapter.clearItems();
    }

    public void showLoadedFiles(Loader<List<TransferFile>> loader,
            List<TransferFile> data) {
        // The spinner is hidden even for null data, and the list then keeps its old items.
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (data != null) {
            // updateBreadcrumb reads the stack's first entry, so it needs a non-empty stack.
            if (!pathStack.isEmpty())
                updateBreadcrumb(pathStack.lastElement());
            // With no folder open (several roots) the loader lists nothing, and the roots show.
            adapter.setItems(pathStack.isEmpty() ? rootFiles : data);
            // Each newly loaded folder starts at the top.
            listView.setSelection(0);
        }
    }

    /**
     * Hides the list and shows the spinner. restartLoader drops any earlier load for ID 3 and
     * calls onCreateLoader again for the current top folder.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(3, null, this);
    }

    public void hideAll() {
        pathBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is added only once, with a height of 48dp converted to pixels. It goes in
        // before setAdapter, which older platform versions require for footers.
        if (listView.getFooterViewsCount() == 0) {
            View footer = getActivity().getLayoutInflater().inflate(
                    R.layout.list_item_detail_upload_file_footer, null);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
            listView.addFooterView(footer);
        }

        listView.setAdapter(adapter);

        // With a single root the stack already holds it, so that folder is loaded. With several,
        // the roots are shown directly.
        if (!pathStack.isEmpty())
            getLoaderManager().initLoader(3, null, this);

        if (rootFiles != null && rootFiles.size() > 1) {
            progressBar.setVisibility(View.GONE);
            adapter.setItems(rootFiles);
        } else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack and root list must exist before loadRootFiles fills them, and the adapter
        // starts out showing the roots.
        pathStack = new Stack<File>();
        rootFiles = new ArrayList<TransferFile>();
        loadRootFiles();
        adapter = new FileListAdapter(getActivity(), this, rootFiles);
    }

    @Override
    public Loader<List<TransferFile>> onCreateLoader(int id, Bundle args) {
        // With nothing open the roots are rebuilt. For a single root this pushes it, so the loader
        // lists it. Otherwise the loader gets a null path and showLoadedFiles shows the roots.
        if (pathStack == null || pathStack.isEmpty() || pathStack.lastElement() == null)
            loadRootFiles();
        FileListLoader loader = null;
        if (!pathStack.isEmpty())
            loader = new FileListLoader(getActivity(), pathStack.lastElement().getAbsolutePath());
        else
            loader = new FileListLoader(getActivity(), null);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.detail_upload_file, null);
        // Focus lets onKey receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this);

        listView = (ListView) rootView.findViewById(R.id.file_list_view);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        pathBar = (HorizontalListView) rootView.findViewById(R.id.path_bar);
        pathBar.setOnItemClickListener(new PathClickListener(this));
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.file_load_progress);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index,
            long id) {
        FileViewHolder viewHolder;
        FileListAdapter adapter;
        // Because of the footer, the list wraps the adapter in a HeaderViewListAdapter, so the
        // FileListAdapter is unwrapped to reach the files.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (FileListAdapter) ((HeaderViewListAdapter) listView
                    .getAdapter()).getWrappedAdapter();
        } else {
            adapter = (FileListAdapter) listView.getAdapter();
        }
        // An index at or past the count is the footer row and is ignored.
        if (adapter.getCount() > index) {
            TransferFile file = adapter.getFile(index);
            // A folder opens on tap unless it is already selected, in which case the tap unselects
            // it like any file.
            if (file.fileType == 5
                    && !TransferFileManager.getInstance().contains(file.path)) {
                pathStack.push(new File(file.path));
                showLoading();
            } else {
                viewHolder = (FileViewHolder) view.getTag();
                if (viewHolder != null) {
                    // The state is read before toggling. The two setSelected calls both end at
                    // !isSelected, and the manager entry keyed by path follows that value.
                    boolean isSelected = viewHolder.checkBox.isSelected();
                    viewHolder.checkBox.setSelected(!viewHolder.checkBox
                            .isSelected());
                    if (!isSelected)
                        TransferFileManager.getInstance().putFile(file.path,
                                file);
                    else
                        TransferFileManager.getInstance().removeFile(file.path);

                    viewHolder.checkBox.setSelected(!isSelected);
                    onAction();
                }
            }
            // Focus is taken back so the next back key still reaches onKey.
            rootView.requestFocus();
        }
    }

    /**
     * A long press shows the row's name, time, path and size.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        // The footer row has no file info.
        if (index >= adapter.getCount()) {
            return false;
        }
        FileInfoDialog dialog = new FileInfoDialog();
        Bundle args = new Bundle();
        args.putString("file_path", adapter.getFile(index).path);
        dialog.setArguments(args);
        dialog.setTexts(getString(R.string.file_info_title), null, getString(android.R.string.ok), null)
                .show(getActivity(), "dialog_file_info");
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-up is handled, so one press acts once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Deeper than a root, the fragment pops and reloads the parent folder.
            if (pathStack.size() > 1) {
                pathStack.pop();
                showLoading();
                return true;
            } else if (pathStack.size() == 1) {
                // At a root the stack is emptied. With a single root, false hands back to the
                // activity, and with several the roots are shown.
                pathStack.pop();
                if (rootFiles.size() == 1)
                    return false;
                pathBar.setVisibility(View.GONE);
                adapter.setItems(rootFiles);
                return true;
            } else
                return false;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FileUtils.isExternalReady())
            ;
    }

}
