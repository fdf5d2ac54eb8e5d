/*
 * Collects UI steps that several screens share: moving from timer threads to the UI thread to
 * refresh peer lists, showing tagged dialog fragments, and starting a transfer or sync. The dialog
 * tags link each dialog back to its screen, which matches the tag in its result handler, so
 * renaming a tag means changing that handler too. startSync reads the engine's user map and the
 * current file selection, then hands both to TransferManager.
 */
package cn.m15.gotransfer.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;
import cn.m15.gotransfer.ui.activity.ConversationActivity;
import cn.m15.gotransfer.ui.activity.CreateConnectionActivity;
import cn.m15.gotransfer.ui.activity.GuideConversationActivity;
import cn.m15.gotransfer.ui.activity.MainActivity;
import cn.m15.gotransfer.ui.activity.SyncConversationActivity;
import cn.m15.gotransfer.ui.fragment.dialog.CommonDialogFragment;
import cn.m15.gotransfer.ui.fragment.dialog.FileActionDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Steps the screens share: the dialogs they show (their tags are what the screens' onResult
 * checks), peer refreshes run from timers, and sharing or syncing files.
 */
public class FileShareHelper {

    /**
     * From the main screen's refresh timer (a background thread): reloads the receiver list on the
     * UI thread.
     */
    public static void refresh(final MainActivity activity) {
        // runOnUiThread is needed because refreshUsers touches views, and Android only lets the
        // thread that created them change them; calling it straight from the timer thread would
        // throw.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshUsers();
            }
        });
    }

    /**
     * From the create-connection timer (a background thread): redraws the peers on the UI thread.
     */
    public static void onTimerTick(final CreateConnectionActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshUsers();
            }
        });
    }

    /**
     * After the guide's simulated send: asks whether to invite friends (tag "dialog_guide").
     */
    public static void onGuideFileSaved(GuideConversationActivity activity) {
        // setTexts returns the dialog itself, so the title, message and both button labels are set
        // and the dialog is shown in one chain.
        new CommonDialogFragment().setTexts(activity.getString(R.string.dialog_guide_title),
                activity.getString(R.string.dialog_guide_message),
                activity.getString(R.string.dialog_guide_invite),
                activity.getString(R.string.dialog_guide_later)).show(activity, "dialog_guide");
    }

    /**
     * The actions on a finished file of a transfer (open, delete, share).
     */
    public static void share(ConversationActivity activity, long transferId, String path) {
        FileActionDialog dialog = new FileActionDialog();
        // The id and path are passed as fragment arguments rather than fields, so they survive
        // when the system recreates the dialog.
        Bundle args = new Bundle();
        args.putLong("packet_no", transferId);
        args.putString("file_path", path);
        dialog.setArguments(args);
        dialog.show(activity, "dialog_file_action");
    }

    public static void shareFile(FragmentActivity activity, String path) {
        PackageUtils.shareFile(activity, path);
    }

    /**
     * Asks whether to accept an incoming sync (tag "dialog_sync_receive_files").
     */
    public static void showReceiveDialog(SyncConversationActivity activity) {
        CommonDialogFragment dialog = new CommonDialogFragment().setTexts(
                activity.getString(R.string.dialog_sync_receive_title),
                activity.getString(R.string.dialog_sync_receive_message),
                activity.getString(R.string.dialog_sync_receive_ok),
                activity.getString(R.string.dialog_sync_receive_refuse));
        // Because the dialog cannot be cancelled, back or an outside tap cannot dismiss it, and
        // the screen always gets an accept or refuse answer.
        dialog.setCancelable(false);
        dialog.show(activity, "dialog_sync_receive_files");
    }

    /**
     * Asks whether to stop the running sync and leave (tag "dialog_sync_stop_transfer").
     */
    public static void showExitDialog(SyncConversationActivity activity) {
        new CommonDialogFragment().setTexts(activity.getString(R.string.dialog_sync_stop_title),
                activity.getString(R.string.dialog_sync_stop_message),
                activity.getString(R.string.dialog_sync_stop_ok),
                activity.getString(R.string.dialog_sync_stop_continue))
                .show(activity, "dialog_sync_stop_transfer");
    }

    /**
     * Sends the sync selection to the peer that joined this phone's hotspot (the first one
     * known); the engine then opens the sync screen.
     */
    public static void startSync(FragmentActivity activity) {
        // getUsers returns a map whose values are iterated raw, which is why the element is cast
        // below.
        Iterator users = IpMsgEngine.getInstance().getUsers().values().iterator();
        // When no peer has joined yet there is nobody to send to, so the call does nothing.
        if (!users.hasNext()) {
            return;
        }
        // Only the first value is used. With several peers, which one comes first depends on the
        // map's iteration order.
        TUser user = (TUser) users.next();
        // The files the hotspot screen was opened with, else the current selection.
        ArrayList<TransferFile> files = activity instanceof CreateConnectionActivity
                && ((CreateConnectionActivity) activity).transferFiles != null
                ? ((CreateConnectionActivity) activity).transferFiles
                : TransferFileManager.getInstance().getFiles();
        // A CreateConnectionActivity with non-null transferFiles sends those files even if the
        // shared TransferFileManager selection differs. Every other activity always sends the
        // shared selection.
        TransferManager.getInstance().startTransfer(activity, user, files);
    }
}
