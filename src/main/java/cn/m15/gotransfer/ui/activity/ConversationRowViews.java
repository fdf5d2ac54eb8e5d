/*
 * A view holder with no behaviour of its own: every field is null until the code that inflates a
 * row assigns it, and after that the row's views are read from here.
 */
package cn.m15.gotransfer.ui.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one transfer record row, so each is looked up once and then reused.
 */
final class ConversationRowViews {
	TextView titleText;
	TextView statusText;
	LinearLayout transferLayout;
	LinearLayout progressLayout;
	ImageView progressIcon;
	TextView nameText;
	TextView rejectButton;
	TextView receiveButton;
	TextView cancelButton;
	TextView fileSizeText;
	ProgressBar progressBar;
	ImageView fileIcon;
	RelativeLayout cancelLayout;
	TextView hintText;
}
