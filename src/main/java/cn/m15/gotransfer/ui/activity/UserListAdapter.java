/*
 * Lists discovered users by alias with an icon that shows whether each one is selected. The icon
 * is the normal default icon when activity.selected is true for that position and a grayscale copy
 * otherwise. Rows reuse recycled views through UserViewHolder.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.utils.ImageUtils;

import java.util.ArrayList;

class UserListAdapter extends ArrayAdapter<TUser> {

    final MainActivity activity;
    
    private LayoutInflater inflater;

    /**
     * Constructor
     * 
     * @param context
     *            The current context.
     * @param resource
     *            Unused; the user item layout is always used.
     * @param objects
     *            The objects to represent in the ListView.
     */
    public UserListAdapter(MainActivity activity, Context context, int resource, ArrayList<TUser> objects) {
        super(context, R.layout.user_item, objects);
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final UserViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching keeps the layout parameters from
            // user_item and leaves adding the row to the list.
            view = inflater.inflate(R.layout.user_item, parent, false);
            holder = new UserViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UserViewHolder) view.getTag();
        }
        
        TUser user = getItem(position);
        holder.name.setText(user.getAlias());
        
        // activity.selected must be non-null and at least as long as the user list, because it is
        // indexed by position without checks.
        if (activity.selected[position]) {
            holder.icon.setImageResource(R.drawable.icon_default);
        }
        else {
            // The grayscale bitmap is decoded and converted again every time an unselected row is
            // bound.
            Bitmap originBmp = BitmapFactory.decodeResource(activity.getResources(),  R.drawable.icon_default);
            Bitmap grayBmp = ImageUtils.toGrayscale(originBmp);
            holder.icon.setImageBitmap(grayBmp);
        }

        return view;
    }

}
