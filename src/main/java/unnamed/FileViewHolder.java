/*
 * Holds the row views that FileListAdapter looks up once per inflated row and keeps in the row's
 * tag.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件列表项的ViewHolder类
 *
 */
public class FileViewHolder {
  public ImageView thumbnail;
  public TextView nameView;
  public TextView dateView;
  public TextView rootLabelView;
  public ImageButton checkBox;
}
