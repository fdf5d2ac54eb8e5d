/*
 * Holds a row's looked-up views so a recycled row needs no findViewById calls when it is rebound.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one MediaCursorAdapter row, kept in the row's tag. checkView shows the selection
 * through its selected state.
 */
public class MediaItemHolder {
    public ImageView icon;
    public TextView name;
    public TextView info;
    public View checkView;
}
