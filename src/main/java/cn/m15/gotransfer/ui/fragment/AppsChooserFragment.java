package cn.m15.gotransfer.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferFilePool;
import cn.m15.gotransfer.ui.activity.ActionCallback;
import cn.m15.gotransfer.ui.activity.BaseActivity;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;
import cn.m15.gotransfer.ui.widget.AppListLoader;
import cn.m15.gotransfer.utils.AppItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.SyncSelection;

/**
 * Grid of installed apps supplied by AppListLoader. Loader id 4 and transfer type 4 both stand
 * for apps here, and selections go into the shared TransferFileManager.
 */
public class AppsChooserFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<List<AppItem>>, ActionCallback {
  private ProgressBar progressBar;
  GridView gridView;
  TransferFileManager transferManager;

  AppListAdapter adapter;
  /**
   * Number of empty padding items at the end of the grid: 4 under MainActivity, otherwise 0. It is
   * set in onResume.
   */
  int paddingCount;
  TransferFilePool fileBuilder;

  @Override
  public void onAction() {
    FragmentActivity activity = getActivity();
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).refreshSelection();
    }
  }

  public void reportItemSelected(int count, long totalSize) {
    if (getActivity() instanceof SyncBaseActivity) {
      SyncBaseActivity baseActivity = (SyncBaseActivity) getActivity();
      baseActivity.updateSelection(4, count, totalSize);
      // Padding items are left out of the total. For example, 24 adapter items with 4 padding give
      // 20 selectable apps.
      baseActivity.updateSelectAll(count, adapter.getCount() - paddingCount);
    }
  }

  public void onAppsLoaded(Loader<List<AppItem>> loader, List<AppItem> apps) {
    BaseActivity.updateDatabaseMode(getActivity());
    // One shared placeholder is appended paddingCount times to a copy of the loaded list, so the
    // loader's cached list stays unpadded when it is delivered again.
    apps = new ArrayList<AppItem>(apps);
    // The sync picker's "all selected" icon compares against this count, as for music and video.
    SyncSelection.getInstance().appCount = apps.size();
    final AppItem emptyItem = new AppItem("");
    // pad the grid with empty items
    for (int i = 0; i < paddingCount; i++) {
      apps.add(emptyItem);
    }
    adapter.setApps(apps);
    progressBar.setVisibility(View.GONE);
    gridView.setVisibility(View.VISIBLE);
    // The apps guide shows on a first run, and only on the main screen: the sync picker hosts
    // this too.
    if (GoTransferApplication.getInstance().isFirstOrUpgraded && getActivity() instanceof MainActivity)
      ((MainActivity) getActivity()).showAppsGuide();
  }

  public void sendApps(MenuItem item, boolean refresh) {
    // Stays disabled until AppsSendTask re-enables it, which happens only while the activity is
    // still alive.
    item.setEnabled(false);
    new AppsSendTask(this, refresh, item).execute(new Void[0]);
  }

  public void refresh() {
    onAction();
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  @Override
  public Loader<List<AppItem>> onCreateLoader(int loaderId, Bundle bundle) {
    return new AppListLoader(this.getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedBundle) {
    super.onActivityCreated(savedBundle);
    transferManager = TransferFileManager.getInstance();
    progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
    // Found in the activity's hierarchy, unlike the progress bar, which comes from this fragment's
    // view.
    gridView = (GridView) getActivity().findViewById(R.id.app_grid_view);
    adapter = new AppListAdapter(this, getActivity());
    gridView.setAdapter(adapter);
    fileBuilder = new TransferFilePool(5);
    // Set before the loader starts, because a cached result is delivered before onResume.
    if (getActivity() instanceof MainActivity) paddingCount = 4;
    else paddingCount = 0;
    // Started last: a cached result is delivered at once and needs the adapter.
    getLoaderManager().initLoader(4, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.app_grid_view, null);
  }

  @Override
  public void onLoadFinished(Loader<List<AppItem>> loader, List<AppItem> apps) {
    onAppsLoaded(loader, apps);
  }

  @Override
  public void onLoaderReset(Loader<List<AppItem>> loader) {
    // Drops the adapter's reference to the old list when the loader resets.
    adapter.setApps(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    BaseActivity.updateDatabaseMode(getActivity());
    // A changed paddingCount only affects padding added by the next finished load.
    if (getActivity() instanceof MainActivity) paddingCount = 4;
    else paddingCount = 0;
  }

  /**
   * Registers itself in the constructor and asks the loader to reload on any package change or
   * external-storage app availability change.
   */
  public static class PackageIntentReceiver extends BroadcastReceiver {

    final AppListLoader appsLoader;

    public PackageIntentReceiver(AppListLoader loader) {
      appsLoader = loader;
      IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
      filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
      // Package broadcasts carry a package: URI, so this filter needs the scheme in order to
      // match.
      filter.addDataScheme("package");
      appsLoader.getContext().registerReceiver(this, filter);
      // Register for events related to sdcard installation.
      IntentFilter sdFilter = new IntentFilter();
      // These actions carry no data URI, so they need their own filter without the package scheme.
      sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
      sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
      appsLoader.getContext().registerReceiver(this, sdFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Tell the loader about the change.
      appsLoader.onContentChanged();
    }

  }
}
