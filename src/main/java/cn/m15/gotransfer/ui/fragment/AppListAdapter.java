/*
 * Feeds AppItem entries to the app grid. setApps replaces the items and records how many there
 * are. Positions past count minus the fragment's paddingCount are disabled placeholders drawn
 * blank. Real cells show label, icon and APK size, take their selected look from
 * fragment.transferManager, and get an AppClickListener that toggles that state.
 */
package cn.m15.gotransfer.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.AppItem;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppItem> {
    private final LayoutInflater inflater;
    /**
     * The size of the last list given to setApps, padding entries included, since isEnabled
     * subtracts paddingCount from it.
     */
    private int count;

    final AppsChooserFragment fragment;

    public AppListAdapter(AppsChooserFragment fragment, Context context) {
        super(context, R.layout.grid_item);
        this.fragment = fragment;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setApps(List<AppItem> items) {
        // A null list keeps the current items and count. An empty one clears them and sets count
        // to 0.
        if (items == null) return;
        clear();
        for (AppItem info : items) add(info);
        count = items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only positions 0 .. count - paddingCount - 1 are real apps. For example, count 10 and
        // paddingCount 2 enable positions 0..7.
        return position <= count - fragment.paddingCount - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled cells reuse the holder stored in their tag instead of looking up views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.check);
            viewHolder.check.setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions past the real apps are placeholder cells
        if (!isEnabled(position)) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            // Cells sit in rows of four. A placeholder in the same row as the last real app stays
            // INVISIBLE to keep its space, and later rows use GONE. With count 10 and paddingCount
            // 3, the last real app is 6 (row 1), so position 7 is INVISIBLE and 8 and 9 are GONE.
            if (position / 4 == ((count - fragment.paddingCount - 1) / 4)) {
                viewHolder.check.setVisibility(View.INVISIBLE);
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.name.setText(" ");
                viewHolder.size.setText(" ");
                viewHolder.size.setVisibility(View.INVISIBLE);
                viewHolder.name.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.size.setVisibility(View.GONE);
                viewHolder.check.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.icon.setImageDrawable(null);
                viewHolder.name.setVisibility(View.GONE);
            }
            // No listener here, so placeholders can't change a selection.
            convertView.setOnClickListener(null);
        } else {
            // A recycled view may have been a placeholder, so all four views are made visible
            // again.
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.size.setVisibility(View.VISIBLE);
            viewHolder.check.setVisibility(View.VISIBLE);
            AppItem item = getItem(position);
            viewHolder.name.setText(item.getLabel());
            viewHolder.icon.setImageDrawable(item.loadIcon());
            viewHolder.size.setText(Formatter.formatFileSize(getContext(), item.apkFile.length()));
            if (fragment.transferManager.contains(item.apkFile.getPath())) {
                convertView.setBackgroundResource(R.drawable.pressed_selected_item_border);
                viewHolder.check.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundResource(R.drawable.pressed_item_border);
                viewHolder.check.setVisibility(View.INVISIBLE);
            }
            // Runs on every bind of a real cell, not only when the selection changes.
            fragment.reportItemSelected(fragment.transferManager.getCount(4),
                    fragment.transferManager.getTypeTotalSize(4));
            convertView.setOnClickListener(new AppClickListener(this, position, viewHolder));
        }
        return convertView;
    }

}
