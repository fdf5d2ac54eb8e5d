/*
 * Shows string items as text rows, each with a left icon taken by position from the type_icons
 * resource array.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.m15.gotransfer.R;

class ResourceIconArrayAdapter extends ArrayAdapter<String> {

    private int[] iconResIds;

    public ResourceIconArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);

        final Resources res = context.getResources();
        // The icon ids are copied out once and recycle then releases the TypedArray; an entry that
        // is not a resource gives 0, which means no icon.
        final TypedArray typedArray = res.obtainTypedArray(R.array.type_icons);
        final int itemCount = typedArray.length();
        iconResIds = new int[itemCount];

        for (int i = 0; i < itemCount; i++) {
            iconResIds[i] = typedArray.getResourceId(i, 0);
        }

        // NOT forgot to call recycle()
        typedArray.recycle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view;
        // The row layout's root must be a TextView, and type_icons must have an entry for every
        // position.
        tv.setCompoundDrawablesWithIntrinsicBounds(iconResIds[position], 0, 0, 0);
        return view;
    }

}
