/*
 * Backs a file chooser list in which the folders in rootFolders show as header rows and other
 * entries as selectable rows. getView inflates or reuses a row through FileViewHolder and fills
 * its name, date, icon and checkbox from the TransferFile at that position. It then attaches a
 * SelectClickListener, which toggles the file in the shared TransferFileManager selection. The
 * checkbox state is read back from that selection on every bind, so recycled rows show the right
 * state. Some file types get thumbnails from an ImageFetcher sized to a quarter of the usable
 * screen width.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.utils.FileUtils;
import cn.m15.gotransfer.utils.FormatUtils;
import cn.m15.gotransfer.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {

    private int thumbSize;
    private ImageFetcher thumbnailLoader;

    /**
     * setItems keeps the caller's own list, so a later clearItems empties that list too.
     */
    private List items = new ArrayList();
    private List rootFolders;
    private final LayoutInflater inflater;
    cn.m15.gotransfer.ui.activity.ActionCallback activity;

    public FileListAdapter(Context context, cn.m15.gotransfer.ui.activity.ActionCallback activity, List rootFolders) {
        inflater = LayoutInflater.from(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width minus 25dp, split in four: at 1080 px wide and density 3, 25dp is 75 px, so
        // thumbSize is (1080 - 75) / 4 = 251.
        thumbSize = metrics.widthPixels - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8 * 3 + 1, metrics);
        thumbSize /= 4;
        // The context must be a FragmentActivity, or this cast throws.
        thumbnailLoader = ImageUtils.createImageFetcher((FragmentActivity) context,
                thumbSize, R.drawable.thumb_default);
        this.activity = activity;
        this.rootFolders = rootFolders;
    }

    /**
     * 加载文件缩略图
     *
     * @param path      文件路径
     * @param imageView 图片控件
     */
    private void loadThumbnail(String path, ImageView imageView) {
        // Types 0 and 1 get a loaded thumbnail, 2 and 3 fixed icons and 4 the APK's own icon; any
        // other type sets nothing, so the image view keeps its current image.
        int fileType = StorageUtil.getFileType(path);

        switch (fileType) {
            case 0:
            case 1:
                if (thumbnailLoader != null) {
                    thumbnailLoader.loadImage(path, imageView);
                }
                break;

            case 2:
                imageView.setImageResource(R.drawable.file_type_music);
                break;

            case 3:
                imageView.setImageResource(R.drawable.file_type_document);
                break;

            case 4:
                Drawable d = ImageUtils.loadApkIcon(inflater.getContext(),
                        inflater.getContext().getPackageManager(), path, true);
                imageView.setImageDrawable(d);
            default:
                break;
        }
    }

    /**
     * Compares the path with each root folder (TransferFile) in turn. A null or empty list has none.
     */
    private boolean isRootFolder(String path) {
        if (rootFolders != null && rootFolders.size() > 0) {
            Iterator iterator = rootFolders.iterator();
            while (iterator.hasNext()) {
                TransferFile file = (TransferFile) iterator.next();
                // Whole path strings must match exactly, and getView passes getAbsolutePath(), so
                // root paths need that same form.
                if (path.equals(file.path)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Throws for a position outside the list, and the cast throws if the element is not a
     * TransferFile.
     */
    public TransferFile getFile(int position) {
        return (TransferFile) items.get(position);
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder;
        View view;

        // A new row is inflated without a parent and keeps its holder in the tag; a recycled row
        // takes the holder back and drops its old click listener first.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_files_chooser, null);

            viewHolder = new FileViewHolder();
            viewHolder.checkBox = (ImageButton)view.findViewById(R.id.ibtn_checked);
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.img_file);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_filename);
            viewHolder.dateView = (TextView) view.findViewById(R.id.tv_fileinfo);
            viewHolder.rootLabelView = (TextView) view.findViewById(R.id.tv_file_root);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (FileViewHolder) view.getTag();
            viewHolder.checkBox.setOnClickListener(null);
        }

        File rowFile = new File(getFile(position).path);

        // Paths in rootFolders are drawn as headers, with checkbox and date hidden and the name
        // field blank. The root label shows a special-folder label or the upper-cased name.
        if (isRootFolder(rowFile.getAbsolutePath())) {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            viewHolder.dateView.setVisibility(View.INVISIBLE);

            if (FileUtils.isRootStorage(inflater.getContext(), rowFile.getAbsolutePath())) {
                viewHolder.rootLabelView.setText(inflater.getContext().getString(R.string.special_folder));
            } else {
                viewHolder.rootLabelView.setText(rowFile.getName().toUpperCase());
            }
            viewHolder.nameView.setText("");
        } else {
            viewHolder.dateView.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(rowFile.getName());
            viewHolder.rootLabelView.setText("");
        }
        // File.lastModified() returns 0 for a missing file or an I/O error, so such rows show no
        // date.
        if (rowFile.lastModified() == 0) {
            viewHolder.dateView.setText("");
        } else {
            viewHolder.dateView.setText("" + FormatUtils.formatDate(rowFile.lastModified()));
        }

        // Root folders get the selected folder icon, in its special form when FileUtils reports
        // root storage; other folders get the normal icon.
        if (rowFile.isDirectory()) {

            if (isRootFolder(rowFile.getAbsolutePath())) {
                if (FileUtils.isRootStorage(inflater.getContext(), rowFile.getAbsolutePath())) {
                    viewHolder.thumbnail.setImageResource(R.drawable.folder_special_selected);
                } else {
                    viewHolder.thumbnail.setImageResource(R.drawable.folder_selected);
                }
            } else {
                viewHolder.thumbnail.setImageResource(R.drawable.folder_normal);
            }
        } else {
            loadThumbnail(rowFile.getAbsolutePath(), viewHolder.thumbnail);
        }

        // Selection lives only in TransferFileManager and is looked up here by absolute path.
        if (TransferFileManager.getInstance().contains(rowFile.getAbsolutePath())) {
            viewHolder.checkBox.setSelected(true);
        } else {
            viewHolder.checkBox.setSelected(false);
        }

        viewHolder.checkBox.setTag(position);
        // A new listener captures this row's position and holder, so a tap acts on the item now
        // shown.
        viewHolder.checkBox.setOnClickListener(new SelectClickListener(this, viewHolder, position));

        return view;
    }
}
