/*
 * Binds transfer records from a cursor to conversation rows. ConversationQueryHandler fills
 * activity.recordPositions and datePositions before it changes the cursor. bindView uses those
 * maps so that only the first row per transfer shows its transfer layout and only the first row
 * per date shows a title. The net state in column 11 picks which action buttons show and wires the
 * accept, reject, cancel and auto-receive tasks. The database state in column 6 picks the hint,
 * the progress bar and the open and share actions. A data change is not passed on while
 * pauseRefresh is set and the list is busy.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import unnamed.UbRecorder;

class ConversationAdapter extends CursorAdapter {
    /**
     * Supplies the shared position maps, autoAccept, the refresh flags and string lookups.
     * Listeners and tasks created here reach it through adapter.activity.
     */
    final ConversationActivity activity;
    Context context;
    private LayoutInflater inflater;
    /**
     * These are pixel sizes converted from 12, 42 and 2 dp in the constructor. Send rows put the
     * small value on the left and the large on the right, and receive rows swap them.
     */
    private int smallPadding;
    private int largePadding;
    private int verticalMargin;
    /**
     * Both hint colors are read once. bindView resets to the normal color on every bind because
     * only state 204 sets the error color.
     */
    private int normalTextColor;
    private int errorTextColor;
    // Transfers whose auto-accept has started: a row bound again before its state changes starts
    // no second receive.
    private final HashSet<Long> autoAccepted = new HashSet<Long>();

    public ConversationAdapter(ConversationActivity activity, Context context) {
        // The adapter starts with no cursor; one arrives later through changeCursor.
        super(context, null, 0);
        this.activity = activity;
        this.context = context;
        inflater = LayoutInflater.from(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // applyDimension returns a float and the cast truncates it. For example, 42 dp at density
        // 1.5 gives 63 px, and 12 dp at density 1.75 gives 21 px.
        largePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, dm);
        smallPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        verticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        errorTextColor = this.context.getResources().getColor(R.color.color_error_hint);
        normalTextColor = this.context.getResources().getColor(R.color.color_normal_hint);
    }

    /**
     * Scans every user the IpMsgEngine knows and returns the IP of the first one whose MAC equals
     * the argument, or null when none does. Callers pass a row's saved path here. The argument
     * must not be null, since equals is called on it.
     */
    String findUserName(String mac) {
        for (TUser user : (Collection<TUser>) IpMsgEngine.getInstance().getUsers().values()) {
            if (mac.equals(user.getMac())) {
                return user.getIp();
            }
        }
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.other_conversation_item, null);
        // Caches each child in the tag so recycled rows skip findViewById.
        ConversationRowViews holder = new ConversationRowViews();
        holder.transferLayout = (LinearLayout) view.findViewById(R.id.transfer_layout);
        holder.progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        holder.titleText = (TextView) view.findViewById(R.id.title);
        holder.statusText = (TextView) view.findViewById(R.id.status);
        holder.receiveButton = (TextView) view.findViewById(R.id.receive);
        holder.rejectButton = (TextView) view.findViewById(R.id.reject);
        holder.cancelButton = (TextView) view.findViewById(R.id.cancel);
        holder.cancelLayout = (RelativeLayout) view.findViewById(R.id.cancel_layout);
        holder.fileIcon = (ImageView) view.findViewById(R.id.file_icon);
        holder.nameText = (TextView) view.findViewById(R.id.file_name);
        holder.fileSizeText = (TextView) view.findViewById(R.id.file_path);
        holder.hintText = (TextView) view.findViewById(R.id.hint_text);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        holder.progressIcon = (ImageView) view.findViewById(R.id.progress_icon);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The column indices are fixed: 1 transfer id, 2 file name, 3 direction, 4 user, 5 type, 6
        // db state, 7 size, 8 date, 9 bytes done, 10 file path, 11 net state, 12 saved path. They
        // must match the query's columns and the indices that ConversationQueryHandler reads.
        long date = cursor.getLong(8);
        // This uses the same default date format as ConversationQueryHandler, so the string
        // matches the keys stored in datePositions.
        String dateString = DateFormat.getDateInstance().format(new Date(date));
        String userName = cursor.getString(4);
        final String fileName = cursor.getString(2);
        final long fileSize = cursor.getLong(7);
        final long transferBytes = cursor.getLong(9);
        final int fileType = cursor.getInt(5);
        final int netState = cursor.getInt(11);
        final int dbState = cursor.getInt(6);
        final String filePath = cursor.getString(10);
        final long transferId = cursor.getLong(1);
        final String savedPath = cursor.getString(12);
        final int sendDirection = cursor.getInt(3);
        // This is a position in the same cursor the handler walked, so it can be compared with the
        // stored positions.
        int position = cursor.getPosition();
        // The percent is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99. A zero
        // size yields 0 instead of dividing by zero.
        int percent = (fileSize != 0) ? (int) (transferBytes * 100.0 / fileSize) : 0;
        // The holder comes from newView's tag, so every view bound here must have been created by
        // newView.
        ConversationRowViews holder = (ConversationRowViews) view.getTag();
        Integer recordPosition = (Integer) activity.recordPositions.get(transferId);
        // Only the row the handler recorded as the first for this transfer id shows the transfer
        // layout. Later rows with the same id, or a position that no longer matches, hide it.
        if ((recordPosition != null) && (recordPosition == position)) {
            holder.transferLayout.setVisibility(View.VISIBLE);
            Integer titlePosition = (Integer) activity.datePositions.get(dateString);
            // A date title shows only on the row the handler recorded as the first for that date.
            if ((titlePosition != null) && (titlePosition == position)) {
                activity.datePositions.put(dateString, position);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(dateString);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            // sendDirection (is_send) 1 is outgoing. It uses the send_to text with small padding
            // on the left and large on the right, and incoming rows mirror this.
            String status = (sendDirection == 1)
                ? activity.getString(R.string.send_to, userName)
                : activity.getString(R.string.receive_from, userName);
            holder.statusText.setText(status);
            if (sendDirection == 1) {
                holder.progressLayout.setPadding(smallPadding, 0,
                        largePadding, 0);
            } else {
                holder.progressLayout.setPadding(largePadding, 0,
                        smallPadding, 0);
            }
            // netState 100 waits for a decision. With autoAccept the buttons stay hidden and
            // receiving starts at once (once per transfer); otherwise accept and reject are shown.
            if (netState == 100) {
                if (activity.autoAccept) {
                    holder.receiveButton.setVisibility(View.GONE);
                    holder.rejectButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    // add returns false when the id is already in the set, so binding the row
                    // again starts no second ReceiveFileRecordTask.
                    if (autoAccepted.add(transferId)) {
                        ConversationActivity.runTask(new ReceiveFileRecordTask(ConversationAdapter.this, transferId, dbState, fileName, fileSize, fileType));
                    }
                } else {
                    holder.receiveButton.setVisibility(View.VISIBLE);
                    holder.rejectButton.setVisibility(View.VISIBLE);
                    holder.cancelButton.setVisibility(View.GONE);
                    // In this branch, new listeners replace those of whichever row last used this
                    // view, so the buttons act on this row's transfer.
                    holder.receiveButton.setOnClickListener(new AcceptFileClickListener(ConversationAdapter.this, holder, fileSize, fileName, fileType, transferId));
                    holder.rejectButton.setOnClickListener(new RejectFileClickListener(ConversationAdapter.this, holder, fileSize, fileName, fileType, transferId
                            , savedPath));
                }
            } else if ((netState == 101) || (netState == 102) || (netState == 103)) {
                holder.receiveButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                holder.receiveButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
            }
        } else {
            holder.transferLayout.setVisibility(View.GONE);
        }
        // CancelFileTask receives the net state, not dbState, and chooses its path from it.
        if (netState < 200) {
            holder.cancelButton.setOnClickListener(new CancelFileClickListener(ConversationAdapter.this, holder, transferId, netState, fileSize, fileName, fileType, savedPath));
        }
        activity.showFileIcon(filePath, fileType, holder.fileIcon);
        holder.nameText.setText(fileName.trim());
        holder.fileSizeText.setText(Formatter.formatFileSize(this.context, fileSize));
        // The bubble margins mirror the progress padding: the 12 dp and 42 dp values swap sides by
        // direction, with 2 dp above and below.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cancelLayout.getLayoutParams();
        if (sendDirection == 1) {
            params.setMargins(smallPadding, verticalMargin, largePadding, verticalMargin);
            holder.cancelLayout.setBackgroundResource(R.drawable.file_background_send_normal);
        } else {
            params.setMargins(largePadding, verticalMargin, smallPadding, verticalMargin);
            holder.cancelLayout.setBackgroundResource(R.drawable.file_background_receive_normal);
        }
        // The error color and both click listeners are reset before the switch, because only 204
        // sets the color and only 200 sets the listeners. Without the reset, a recycled view would
        // keep them.
        holder.hintText.setTextColor(normalTextColor);
        holder.cancelLayout.setOnClickListener(null);
        holder.progressIcon.setOnClickListener(null);
        // Every branch sets progress bar, hint and icon visibility explicitly, because the view
        // may come from a row in another state.
        // The labels follow the codes the engine and the tasks write (the same table as
        // TransferNotificationTask): 103 sending, 201 sent, 202 cancelled, 203 finished,
        // 204 rejected, 205 receive failed (connection lost), 206 send failed.
        switch (dbState) {
            case 100:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(R.string.transfer_state_waiting);
                holder.progressIcon.setVisibility(View.GONE);
                break;
            case 101:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(R.string.transfer_state_ready);
                holder.progressIcon.setVisibility(View.GONE);
                // Binding in state 101 records a SendFile event and starts the SendFile timer.
                // That timer is stopped when a row binds in state 201 or 206.
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("FileStatus", "" + dbState);
                params2.put("FileName", "" + fileName);
                params2.put("FileSize", "" + fileSize);
                params2.put("FileType", "" + fileType);
                UbRecorder.logEvent("SendFile", params2);
                UbRecorder.startTimer("SendFile");
                break;
            case 102:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.hintText.setText(R.string.transferring);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                break;
            case 103:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.hintText.setText(R.string.notification_sending);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                break;
            // Only state 200 makes the bubble open the file and the progress icon share it. The
            // ReceiveFile timer started by ReceiveFileRecordTask stops here, and also at 204 and
            // 205.
            case 200:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.GONE);
                holder.progressIcon.setVisibility(View.VISIBLE);
                holder.cancelLayout.setOnClickListener(new OpenFileClickListener(ConversationAdapter.this, filePath));
                holder.progressIcon.setOnClickListener(new LocateFileClickListener(ConversationAdapter.this, filePath, transferId));
                UbRecorder.stopTimer("ReceiveFile");
                break;
            case 204:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.send_reject);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setTextColor(errorTextColor);
                holder.progressIcon.setVisibility(View.GONE);
                UbRecorder.stopTimer("ReceiveFile");
                break;
            case 205:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.progress_status_lost_connection);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                UbRecorder.stopTimer("ReceiveFile");
                break;
            case 206:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.transfer_exception);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                UbRecorder.stopTimer("SendFile");
                break;
            case 201:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.transfer_sent);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                UbRecorder.stopTimer("SendFile");
                Log.d("SendFile", "End" + System.currentTimeMillis());
                break;
            case 202:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.cancel_transfer);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                break;
            case 203:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.progress_status_finished);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
                break;
            // Any code not listed above shows the unknown-state text.
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.hintText.setText(R.string.transfer_unknow);
                holder.hintText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The change is skipped only when pauseRefresh is set and the list is busy; in every other
        // case it reaches CursorAdapter.
        if (!activity.pauseRefresh || !activity.isListBusy()) {
            super.notifyDataSetChanged();
        }
    }
}
