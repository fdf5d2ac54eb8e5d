/*
 * Holds one grid cell's views, kept in its tag for reuse.
 */
package cn.m15.gotransfer.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    ImageView icon, check;
    TextView name, size;
}
