/*
 * Renders the received-APK list and handles each row's action button. getView binds an ApkBean to
 * a recycled or newly inflated row and stores the bean in the button's tag, so the single onClick
 * handler for all rows can read it back. Clicks act on the bean's status: 0 or 1 starts an install
 * through the activity, 2 deletes the archive and drops the row, and other values do nothing.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.gotransfer.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.FileRemover;

class ReceivedAppsAdapter extends ArrayAdapter implements View.OnClickListener {

    final SyncReceivedAppsActivity activity;
    
    /**
     * ListView条目布局文件的编号
     */
    private int itemLayoutId;
    
    /**
     * 数据源
     */
    private List items;
    
    /**
     * 上下文
     */
    private Context context;
    
    private LayoutInflater inflater;
    
    /**
     * Holds the most recent row returned by getView and is reassigned on every call.
     */
    private View cachedView;
    
    public ReceivedAppsAdapter(SyncReceivedAppsActivity activity, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        // This is the same list handed to ArrayAdapter, so removing from getList() changes what
        // the adapter shows once notifyDataSetChanged runs.
        this.items = objects;
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * 获取该位置的应用实例
     * @param position    该项的位置
     * @return 该项的应用实例
     */
    public ApkBean getAppBean(int position){
        // Casts the stored item, so every element of the list must be an ApkBean.
        return (ApkBean)super.getItem(position);
    }
    
    public List getList(){
        return items;
    }
    
    @Override
    public Object getItem(int position) {
        return this.getAppBean(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from items directly rather than through getItem; both refer to the same list.
        final ApkBean item = (ApkBean) items.get(position);
        
        //缓存View视图，如果convertView不为为null就不需要重新生成新的View
        final ReceivedAppViewHolder viewHolder;
        if (convertView == null) {
            cachedView  = inflater.inflate(itemLayoutId, null);
            viewHolder = new ReceivedAppViewHolder();
            viewHolder.icon = (ImageView) cachedView.findViewById(R.id.iv_icon);
            viewHolder.labelView = (TextView) cachedView.findViewById(R.id.tv_version);
            viewHolder.sizeLabelView = (TextView) cachedView.findViewById(R.id.tv_apkname);
            viewHolder.pathView = (TextView) cachedView.findViewById(R.id.tv_apk_path);
            viewHolder.actionButton = (Button) cachedView.findViewById(R.id.btn_apkinstall);
            //将ViewHolder保存到item的Tag中，下次convertView不为空时就不需要从新生成新的View
            cachedView.setTag(viewHolder);
        }
        else {
            cachedView = convertView;
            viewHolder = (ReceivedAppViewHolder) cachedView.getTag();
        }
        viewHolder.icon.setImageDrawable(item.getIcon());
        viewHolder.labelView.setText(item.getAppLabel());
        viewHolder.sizeLabelView.setText(item.getSizeLabel());
        viewHolder.pathView.setText(item.getArchivePath());
        viewHolder.actionButton.setText(item.getStatusLabel());
        // The tag ties this button to the bean just bound and replaces the bean from the row's
        // previous use.
        viewHolder.actionButton.setTag(item);
        viewHolder.actionButton.setOnClickListener(this);
        
        return cachedView;
    }

    @Override
    public void onClick(final View v) {
        final ApkBean bean =(ApkBean) v.getTag();
        
        final int status = bean.getStatus();
        
        switch(status) {
        case 0:
        case 1: {
            // 将一个APK放入到列表中作为参数传进去
            final LinkedList<ApkBean> beanList = new LinkedList<ApkBean>();
            beanList.add(bean);
            // The bean is wrapped in a one-element LinkedList because applySyncStatus takes a
            // list.
            activity.applySyncStatus(beanList);
            break;
        }
        case 2:
            // The row is removed only when the file removal reports success; otherwise a toast is
            // shown and the list stays as it is.
            if (FileRemover.removeFile(bean.getArchivePath())) {
                activity.appAdapter.getList().remove(bean);
                activity.appAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.apk_delete), Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
        }
    }
    
}
