/*
 * Shows a list of SpannableStringBuilder items, one styled line per row, and keeps each row's
 * TextView in a SpannedViewHolder stored in the row's tag.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.m15.gotransfer.R;

public class SpannedListAdapter extends BaseAdapter {
  private List items;
  private Context context;

  public SpannedListAdapter(List items, Context context) {
    this.items = items;
    this.context = context;
  }

  public int getCount() {
    return items == null ? 0 : items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    SpannedViewHolder holder = null;
    // Each item must be a SpannableStringBuilder, or this cast throws ClassCastException.
    SpannableStringBuilder item = (SpannableStringBuilder) getItem(position);

    // New rows inflate the log item layout and keep their holder in the tag; recycled rows take it
    // back.
    if (convertView == null) {
      view = LayoutInflater.from(context).inflate(R.layout.activity_sync_log_item, null);
      holder = new SpannedViewHolder(this);
      holder.textView = (TextView) view.findViewById(R.id.tv_logitem);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (SpannedViewHolder) view.getTag();
      Log.d("MyBaseAdapter", "旧的convertView,position=" + position);
    }
    holder.textView.setText(item);
    return view;
  }

}
