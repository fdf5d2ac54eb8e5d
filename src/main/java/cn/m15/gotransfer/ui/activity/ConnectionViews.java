package cn.m15.gotransfer.ui.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the view references for one connection screen so each is looked up once and then reused.
 */
final class ConnectionViews {
	TextView titleText;
	TextView statusText;
	LinearLayout transferLayout;
	LinearLayout progressLayout;
	ImageView progressIcon;
	TextView nameText;
	TextView speedText;
	TextView sizeText;
	TextView percentText;
	TextView pathText;
	ProgressBar progressBar;
	ImageView cancelIcon;
	RelativeLayout cancelLayout;
	TextView hintText;
}
