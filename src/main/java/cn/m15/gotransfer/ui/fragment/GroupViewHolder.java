/*
 * Caches a group row's title and checkbox views in the row's tag.
 */
package cn.m15.gotransfer.ui.fragment;

import android.view.View;
import android.widget.TextView;

public class GroupViewHolder {
	TextView titleText;
	View checkBox;
}
