/*
 * Caches one received-app row's views so ReceivedAppsAdapter avoids repeated findViewById lookups.
 */
package cn.m15.gotransfer.ui.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class ReceivedAppViewHolder {
    ImageView icon;
    TextView labelView;
    TextView sizeLabelView;
    TextView pathView;
    Button actionButton;
}
