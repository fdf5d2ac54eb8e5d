package cn.m15.gotransfer.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.m15.gotransfer.ui.widget.HorizontalListView;

/**
 * Passes the tapped crumb's label to navigateTo, which maps labels back to paths.
 */
class PathClickListener implements AdapterView.OnItemClickListener {

    final FileChooserFragment fragment;

    PathClickListener(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        HorizontalListView path = (HorizontalListView) parent;
        String name = (String) path.getAdapter().getItem(position);
        fragment.navigateTo(name);
    }

}
