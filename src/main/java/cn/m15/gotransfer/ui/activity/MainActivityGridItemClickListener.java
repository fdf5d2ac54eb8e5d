/*
 * Toggles a user's selection when a grid item is tapped and keeps activity.selected and the icon
 * in step. A selected item shows the normal default icon and an unselected one shows a grayscale
 * copy, the same rule UserListAdapter applies when it binds rows.
 */
package cn.m15.gotransfer.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.ImageUtils;

class MainActivityGridItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;
    
    MainActivityGridItemClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Taps that arrive before the selection array exists are ignored; otherwise position must
        // be within the array's bounds.
        if (activity.selected == null) return;
        final ImageView iv = (ImageView)view.findViewById(R.id.icon);
        activity.selected[position] = !activity.selected[position];
        if (activity.selected[position]) {
            iv.setImageResource(R.drawable.icon_default);
        }
        else {
            Bitmap originBmp = BitmapFactory.decodeResource(activity.getResources(),  R.drawable.icon_default);
            Bitmap grayBmp = ImageUtils.toGrayscale(originBmp);
            iv.setImageBitmap(grayBmp);
        }
    }

}
