/*
 * Toggles the selection of one file chooser row: a tap adds or removes the row's TransferFile in
 * TransferFileManager, flips the checkbox and notifies the activity.
 */
package unnamed;

import android.view.View;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;

class SelectClickListener implements View.OnClickListener {
    final FileListAdapter adapter;
    final FileViewHolder holder;
    final int position;

    SelectClickListener(FileListAdapter adapter, FileViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The checkbox state decides which way the toggle goes, so it must mirror
        // TransferFileManager, as getView sets on each bind.
        boolean selected = this.holder.checkBox.isSelected();
        TransferFile file = this.adapter.getFile(this.position);

        if (!selected) {
            TransferFileManager.getInstance().putFile(file.path, file);
        } else {
            TransferFileManager.getInstance().removeFile(file.path);
        }

        this.holder.checkBox.setSelected(!selected);
        this.adapter.activity.onAction();
    }
}
