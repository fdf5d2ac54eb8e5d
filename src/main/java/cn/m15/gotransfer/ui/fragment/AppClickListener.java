/*
 * Handles a tap on one cell of the app grid. It first stops any sync and hides the showcase.
 * Placeholder cells only change the grid selector. Real cells either show a first-run showcase or
 * add or remove the app's APK in the fragment's transferManager. AppListAdapter.getView reads that
 * same manager to draw the selection again on later binds.
 */
package cn.m15.gotransfer.ui.fragment;

import android.util.Log;
import android.view.View;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.ui.activity.BaseActivity;
import cn.m15.gotransfer.ui.activity.SyncBaseActivity;
import cn.m15.gotransfer.utils.AppItem;

import unnamed.ViewPointSource;

/**
 * Bound to one position and one holder per getView call, so each recycled cell gets a fresh
 * listener.
 */
class AppClickListener implements View.OnClickListener {

    final AppListAdapter adapter;
    final int position;
    final ViewHolder holder;

    AppClickListener(AppListAdapter adapter, int position, ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.fragment.getActivity() instanceof SyncBaseActivity) {
            ((SyncBaseActivity) adapter.fragment.getActivity()).stopSync();
        }
        ((BaseActivity) adapter.fragment.getActivity()).hideShowcase();
        Log.d("position", "app click position====  " + position);
        AppItem item = adapter.fragment.adapter.getItem(position);
        // Uses the same bound as AppListAdapter.isEnabled. For example, a count of 10 and
        // paddingCount 3 make positions 7..9 placeholders, and tapping one only passes resource 0
        // to the grid's selector.
        if (position > adapter.fragment.adapter.getCount() - adapter.fragment.paddingCount - 1)
            adapter.fragment.gridView.setSelector(0);
        else {
            // If anything at all is already selected and this is a first run or upgrade, the tap
            // points at the send button instead of toggling a selection.
            if (adapter.fragment.transferManager.size() > 0 && GoTransferApplication.getInstance().isFirstOrUpgraded) {
                v.setBackgroundResource(0);
                ViewPointSource s = new ViewPointSource(R.id.send_button, adapter.fragment.getActivity());
                ((BaseActivity) adapter.fragment.getActivity()).showShowcase(adapter.fragment.getResources().getString(R.string.app_first_intro)
                        , s, R.drawable.red_dot);

            } else {
                // The APK path is the key, matching the lookup in AppListAdapter.getView.
                if (!adapter.fragment.transferManager.contains(item.apkFile.getPath())) {
                    v.setBackgroundResource(R.drawable.pressed_selected_item_border);
                    holder.check.setVisibility(View.VISIBLE);
                    TransferFile file = new TransferFile();
                    file.path = item.apkFile.getPath();
                    // Type 4 is the type the counts below are reported for.
                    file.fileType = 4;
                    file.name = item.getLabel() + ".apk";
                    // The size in bytes is the APK file's length.
                    file.size = item.apkFile.length();
                    adapter.fragment.transferManager.putFile(file.path, file);

                } else {
                    adapter.fragment.transferManager.removeFile(item.apkFile.getPath());
                    v.setBackgroundResource(R.drawable.pressed_item_border);
                    holder.check.setVisibility(View.INVISIBLE);
                }
                // The fragment is refreshed first, and then the new count and total size of type 4
                // go to reportItemSelected.
                adapter.fragment.refresh();
                adapter.fragment.reportItemSelected(adapter.fragment.transferManager.getCount(4),
                        adapter.fragment.transferManager.getTypeTotalSize(4));
            }
        }
    }

}
