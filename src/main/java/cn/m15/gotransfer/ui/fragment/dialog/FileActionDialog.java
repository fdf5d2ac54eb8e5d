/*
 * Dialog offering open, delete and share actions for one received file, given by the packet_no and
 * file_path arguments. addContent reads those arguments into fields, fills a FileActionAdapter
 * from a string array and puts a ListView in the dialog frame. onItemClick dispatches the clicked
 * row by position to openFile, deleteFile or FileShareHelper and then dismisses. The dialog also
 * dismisses itself whenever its host pauses.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.database.FileDatabase;
import cn.m15.gotransfer.ui.activity.ConversationActivity;
import cn.m15.gotransfer.utils.FileShareHelper;
import cn.m15.gotransfer.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class FileActionDialog extends CommonDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Set from the arguments in addContent, then passed to FileDatabase when a delete succeeds.
     */
    private long packetNo;
    private String filePath;

    /**
     * Starts a viewer for the file, or shows file_not_exist if it is missing. An apk goes straight
     * to the package installer MIME type; any other extension is mapped through MimeTypeMap and
     * offered through a chooser.
     */
    public static void openFile(final Activity activity, String path) {
        final File f = new File(path);
        if (f != null && f.exists()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final Uri u = Uri.fromFile(f);
            String ext = FileUtils.getFileExtension(f.getName());
            if (ext != null) {
                // A fixed locale keeps lowercasing independent of locales with special casing
                // rules, such as Turkish dotless i.
                ext = ext.toLowerCase(Locale.ENGLISH);
            }

            if (ext == null || !ext.equalsIgnoreCase("apk")) {
                final MimeTypeMap mtm = MimeTypeMap.getSingleton();
                // An extension MimeTypeMap does not know yields a null type, so the intent then
                // carries only the file URI.
                final String type = mtm.getMimeTypeFromExtension(ext);
                intent.setDataAndType(u, type);
                activity.startActivity(Intent.createChooser(intent, null));
            } else {
                try {
                    final Uri uri = Uri.fromFile(f);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns true when the file existed and was deleted. The database record and the toast follow
     * in that case.
     */
    private static boolean deleteFile(ConversationActivity activity, long packetNo,
                                      String path) {
        boolean flag = false;
        File f = new File(path);
        if ((f != null) && (f.exists()) && (f.delete())) {
            // The scan broadcast for the now missing path lets the media store drop its entry for
            // the file.
            activity.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

            FileDatabase.deleteFileRecord(activity, packetNo, path, activity);
            Toast.makeText(activity, R.string.file_has_delete, Toast.LENGTH_SHORT)
                    .show();
            flag = true;
        } else {
            // The failure message tells a file that still exists but could not be deleted apart
            // from one that was never there.
            Toast.makeText(activity, activity.getString(f.exists() ? R.string.file_not_deleted
                    : R.string.file_not_exist), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    @Override
    protected void addContent(FrameLayout parent) {
        Bundle args = getArguments();
        // A missing packet_no reads as 0; a missing file_path leaves filePath null, and new File
        // then throws a NullPointerException in onItemClick.
        packetNo = args.getLong("packet_no");
        filePath = args.getString("file_path");

        Activity activity = getActivity();

        String[] dialogMessages = activity.getResources().getStringArray(
                R.array.message_dialog_chatbox);
        FileActionAdapter adapter = new FileActionAdapter(activity,
                R.layout.dialog_message_item, R.id.time_text);
        // Row order in message_dialog_chatbox must match the positions onItemClick switches on: 0
        // open, 1 delete, 2 share.
        for (String msg : dialogMessages) {
            adapter.add(msg);
        }

        ListView listView = (ListView) LayoutInflater.from(activity).inflate(
                R.layout.content_file_action_dialog, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        parent.addView(listView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        parent.setLayoutParams(lp);

    }

    @Override
    public void onItemClick(final AdapterView parent, final View view,
                            final int position, final long id) {
        final FragmentActivity activity = getActivity();
        // A finishing or detached host skips the action, but the dialog is still dismissed below.
        if (activity != null && !activity.isFinishing()) {

            switch (position) {
                case 0: {
                    final File f = new File(filePath);
                    // isFile also rejects directories, which openFile alone would accept because
                    // it checks only exists.
                    if (f != null && f.isFile()) {
                        openFile(activity, filePath);
                    } else {
                        Toast.makeText(activity, R.string.file_not_exist,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1: {
                    // The cast requires the host to be a ConversationActivity, which deleteFile
                    // also passes to FileDatabase.
                    deleteFile((ConversationActivity) activity, packetNo, filePath);
                    break;
                }
                case 2: {
                    FileShareHelper.shareFile(activity, filePath);
                    break;
                }
            }
        }
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
    }

}
