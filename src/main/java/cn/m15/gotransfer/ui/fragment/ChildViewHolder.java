/*
 * Holds one media child row's views so binding can reuse them from the row's tag.
 */
package cn.m15.gotransfer.ui.fragment;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ChildViewHolder {
	ImageButton checkButton;
	ImageView thumbnail;
	TextView durationText;
	TextView nameText;
	TextView sizeText;
}
