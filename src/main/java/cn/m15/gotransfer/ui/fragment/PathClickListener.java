package cn.m15.gotransfer.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the tapped crumb's position to navigateTo, which maps it back to a folder of the stack.
 */
class PathClickListener implements AdapterView.OnItemClickListener {

    final FileChooserFragment fragment;

    PathClickListener(FileChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        fragment.navigateTo(position);
    }

}
