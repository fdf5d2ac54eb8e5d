/*
 * Caches a user row's icon and name views for UserListAdapter.
 */
package cn.m15.gotransfer.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

public class UserViewHolder {

    ImageView icon;
    TextView name;
}
