/*
 * Guide screen that shows one conversation-style row for the first file held by
 * TransferFileManager and starts GuideFileSendTask to send it. The row reuses the list item layout
 * with some parts hidden, and its icon is taken from the APK archive at the file's path. Back and
 * the home button lead to MainActivity only after isFirstOrUpgraded has been cleared, which every
 * dialog result in onResult does. A positive result from the "dialog_guide" dialog opens
 * InviteFriendsActivity.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.ui.fragment.dialog.CommonDialogFragment;
import cn.m15.gotransfer.ui.fragment.dialog.OnDialogResultListener;

import java.text.DateFormat;
import java.util.Date;

public class GuideConversationActivity extends BaseActivity implements View.OnClickListener, OnDialogResultListener {

	public static final String[] PROJECTION = new String[] { "_id", "packet_id", "filename",
			"is_send", "friend", "file_type", "status", "file_size",
			"created", "position", "localpath", "whole_status",
			"mac_address", "srcpath" };

	private TextView dateView;
	private TextView statusView;
	private TextView fileNameView;
	private TextView fileSizeView;
	TextView actionTextView;
	TextView fileTypeView;
	private TextView receiverView;
	private TextView senderView;
	
	ProgressBar progressBar;

	private ImageView iconView;
	private ImageView badgeView;

	private RelativeLayout containerLayout;
	
	private LinearLayout buttonLayout;
	
	private TransferFileManager transferManager;

	private PackageInfo archiveInfo;
	
	/**
	 * First entry of the manager's file list; initViews and the icon lookup both read it.
	 */
	TransferFile transferFile;
	
	ContentResolver contentResolver;
	
	ContentValues contentValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list row layout is used as the whole screen, so its views are found directly by id.
		setContentView(R.layout.item_conversation);

		setTitle(R.string.conversation_title);
		
		transferManager = TransferFileManager.getInstance();
		// Set before the file list is read and before the send task starts.
		transferManager.setDatabaseMode(false);
		
		// get(0) requires the manager to already hold at least one file.
		transferFile = (TransferFile) transferManager.getFiles().get(0);
		contentValues = new ContentValues();

		contentResolver = getContentResolver();
		
		// Runs after transferFile is set, because it reads its name and size.
		initViews();
		
		new GuideFileSendTask(this).execute();
		
		PackageManager packageManager = getPackageManager();
        // transferFile.path must be a readable APK archive, otherwise getPackageArchiveInfo
        // returns null; its icon replaces the placeholder set in initViews.
        archiveInfo = packageManager.getPackageArchiveInfo(transferFile.path, 0);
        iconView.setImageDrawable(archiveInfo.applicationInfo
                .loadIcon(packageManager));
		
	}

	private void initViews() {
		dateView = (TextView) findViewById(R.id.conversation_date);
		dateView.setVisibility(View.VISIBLE);
		// Today's date in the default locale's date format.
		dateView.setText(DateFormat.getDateInstance().format(new Date(System.currentTimeMillis())));
		senderView = (TextView) findViewById(R.id.conversation_sender);
		senderView.setVisibility(View.GONE);
		receiverView = (TextView) findViewById(R.id.conversation_receiver);
		receiverView.setVisibility(View.GONE);
		fileTypeView = (TextView) findViewById(R.id.conversation_file_type);
		fileTypeView.setVisibility(View.GONE);
		statusView = (TextView) findViewById(R.id.conversation_send_or_receive);
		statusView.setText(getString(R.string.guide_status_send));
		fileNameView = (TextView) findViewById(R.id.conversation_filename);
		fileNameView.setText(transferFile.name);
		fileSizeView = (TextView) findViewById(R.id.conversation_file_size);
		// Size in bytes is shown in human-readable units.
		fileSizeView.setText(Formatter.formatFileSize(this, transferFile.size));
		actionTextView = (TextView) findViewById(R.id.conversation_action_text);
		actionTextView.setText(getString(R.string.guide_action_sending));

		iconView = (ImageView) findViewById(R.id.conversation_file_type_image);
		iconView.setImageDrawable(getResources().getDrawable(R.drawable.conversation_type_apk));
		badgeView = (ImageView) findViewById(R.id.conversation_file_badge);
		badgeView.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.conversation_file_progress);

		containerLayout = (RelativeLayout) findViewById(R.id.conversation_container);
		buttonLayout = (LinearLayout) findViewById(R.id.conversation_button);
		// Margins of 42dp left, 12dp right and 2dp top and bottom, e.g. 84, 24 and 4 px at density
		// 2; they are set in onCreate, before the first layout pass.
		ViewGroup.MarginLayoutParams conversationContainerLayoutParams = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, dm);
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		conversationContainerLayoutParams.setMargins(left, bottom, right, bottom);
		containerLayout.setBackgroundResource(R.drawable.bg_conversation_item);
		
		// Pads the button row to line up with the container's left and right margins.
		buttonLayout.setPadding(left, 0, right, 0);
	}
	
	private void navigateToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("guide_over", true);
		// CLEAR_TOP finishes the activities above an existing MainActivity, this one included; the
		// extra tells MainActivity that the guide has ended.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onResult(CommonDialogFragment dialog, int resultCode, String tag) {
		// Any dialog result ends the first-run state, which unlocks back and home navigation.
		GoTransferApplication.getInstance().isFirstOrUpgraded = false;
		
		// Only a positive result on "dialog_guide" opens the invite screen; every other result
		// dismisses the dialog. Both cases then pass on to the superclass.
		if ("dialog_guide".equals(tag) && resultCode == DialogInterface.BUTTON_POSITIVE) {
			startActivity(new Intent(this, InviteFriendsActivity.class));
		} else {
			dialog.dismiss();
		}
		super.onResult(dialog, resultCode, tag);
	}
	
	@Override
	public void onBackPressed() {
		// While the first-run flag is set, back does nothing, because the superclass is never
		// called.
		if (!GoTransferApplication.getInstance().isFirstOrUpgraded) {
			navigateToMain();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The home button follows the same rule as back.
		case android.R.id.home:
			if (!GoTransferApplication.getInstance().isFirstOrUpgraded) {
				navigateToMain();
			}
			break;
		}
	}
}
