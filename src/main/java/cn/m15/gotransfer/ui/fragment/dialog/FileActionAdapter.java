/*
 * Array adapter for the file action menu that shows each string in a row TextView and puts an icon
 * on the left of the first three rows.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.m15.gotransfer.R;

public class FileActionAdapter extends ArrayAdapter<String> {

    public FileActionAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the row layout's root to be the TextView itself, because ArrayAdapter
        // returns the whole row view.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        // Icons follow the order FileActionDialog handles clicks in: open, delete, share.
        switch (position) {
            case 0: {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_first,
                        0, 0, 0);
                break;
            }
            case 1: {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_second,
                        0, 0, 0);
                break;
            }
            case 2: {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_third, 0,
                        0, 0);
                break;
            }
        }
        return tv;
    }

}
