/*
 * Shows one sync category's chooser. The "activity_title" extra picks which of four chooser
 * fragments goes into content_view and which per-type totals from the shared TransferFileManager
 * fill a summary line with yellow count and size. On each resume it builds a new fragment and
 * refreshes that line. The select-all menu item is toggled here and then passed to the fragment;
 * its icon is set from SyncSelection totals once the menu exists. The transfer button, the back
 * key and home all finish with RESULT_OK, and nothing here clears the shared selection.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.ui.fragment.AppsChooserFragment;
import cn.m15.gotransfer.ui.fragment.AudioChooserFragment;
import cn.m15.gotransfer.ui.fragment.PictureChooserFragment;
import cn.m15.gotransfer.ui.fragment.VideoChooserFragment;

import java.util.Locale;

import unnamed.SyncSelection;

/**
 * Base screen for one sync category, chosen by the "activity_title" extra. The title must equal
 * one of the sync_title_pictures, sync_title_apps, sync_title_music or sync_title_video strings,
 * and every tag switch below compares against those strings.
 */
public class SyncBaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared singleton that holds the selected pictures and the per-category totals (pictureCount,
     * appCount, audioCount, videoCount) used for the select-all check.
     */
    protected SyncSelection syncSelection;
    /**
     * Filled from the intent in onCreate and used as the tag for every switch, so it must be
     * non-null by the first onCreateOptionsMenu or onResume.
     */
    public String     activityTitle;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    protected MenuItem   selectMenuItem;
    protected TextView   infoText;
    protected Button     actionButton;
    /**
     * Replaced by a new instance on every onResume; notifyFragmentMenuItem casts it to the class
     * that createFragment picked for the same title.
     */
    public Fragment   currentFragment;
    protected TransferFileManager transferManager;

    /**
     * Two span objects with the same colour, because setting one span object twice on the same
     * text moves it instead of adding a second range.
     */
    private ForegroundColorSpan    countColorSpan;
    private ForegroundColorSpan    sizeColorSpan;

    /**
     * Maps a type code to its display name: 0 is pictures, 1 video, 2 music. Any other code,
     * including the 4 used for apps, falls to the application name.
     */
    private String getCategoryName(int type) {
        // Each branch overwrites this, so the empty default is never returned.
        String categoryName = "";
        switch (type) {
        case 0: {
            categoryName = getString(R.string.transfer_category_message);
            break;
        }
        case 1: {
            categoryName = getString(R.string.download_category_video);
            break;
        }
        case 2: {
            categoryName = getString(R.string.category_audio);
            break;
        }
        //除上面三类就是应用了
        default:
            categoryName = getString(R.string.transfer_category_application);
        }
        return categoryName;
    }

    private String formatCount(int type, int count) {
        // Negative counts are shown as 0.
        if (count < 0) {
            count = 0;
        }
        String formatCount = null;

        // 判断是否为中文环境
        Locale locale = Locale.getDefault();
        // Both locales give the language code "zh", so any Chinese locale, whatever its country,
        // gets the unit word; for example count 3 with type 0 becomes "3" plus unit_message.
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                || Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
            // 中文环境在数量后加单位量词
            switch (type) {
            // Only types 0 and 1 have their own unit words. Every other type, including 2, gets
            // the unit_apps suffix.
            case 0: {
                formatCount = count + getString(R.string.unit_message);
                break;
            }
            case 1: {
                formatCount = count + getString(R.string.unit_video);
                break;
            }
            default:
                formatCount = count + getString(R.string.unit_apps);
            }
        } else {
            // Other languages get the bare number, such as "3".
            formatCount = String.valueOf(count);
        }
        return formatCount;
    }

    /**
     * Type codes used here are pictures 0, apps 4, music 2, video 1. A title matching no tab
     * leaves the info text as it was.
     */
    private void updateTabCounts(String currentTab) {
        if (currentTab.equals(getResources().getString(R.string.sync_title_pictures))) {
            // Each branch reads the count and total byte size for one type from the shared manager
            // and shows them.
            updateSelection(0,
                    transferManager.getCount(0), transferManager.getTypeTotalSize(0));
        } else if (currentTab.equals(getResources().getString(R.string.sync_title_apps))) {
            updateSelection(4,
                    transferManager.getCount(4), transferManager.getTypeTotalSize(4));

        } else if (currentTab.equals(getResources().getString(R.string.sync_title_music))) {
            updateSelection(2, transferManager.getCount(2), transferManager.getTypeTotalSize(2)
                    );

        } else if (currentTab.equals(getResources().getString(R.string.sync_title_video))) {
            updateSelection(1, transferManager.getCount(1), transferManager.getTypeTotalSize(1)
                    );
        }

    }

    public void updateSelectAll(int selectedCount, int size) {
        // A list may load before the menu exists; the menu sets its icon itself when it is
        // created (onCreateOptionsMenu).
        if (selectMenuItem == null) {
            return;
        }
        // Checked only when every item is selected and there is at least one: 5 of 5 is checked, 3
        // of 5 is not, and 0 of 0 is not.
        if (selectedCount == size && selectedCount != 0) {
            selectMenuItem.setIcon(R.drawable.favorite_selected2);
            selectMenuItem.setChecked(true);
        } else {
            selectMenuItem.setIcon(R.drawable.favorite_unselected2);
            selectMenuItem.setChecked(false);
        }
    }

    public void updateSelection(int type, int count, long size) {
        String prePrefix = getString(R.string.selected);
        String countNumber = formatCount(type, count);
        String name = getCategoryName(type);
        String middlePrefix = getString(R.string.category_suffix);
        // Byte size as a short text with units, following the device locale.
        String sizeNumber = Formatter.formatFileSize(this, size);

        // Text is laid out as prefix, space, count, space, name, suffix, space, size; the span
        // offsets below depend on this order.
        StringBuilder sb = new StringBuilder();
        sb.append(prePrefix);
        sb.append(" ");
        sb.append(countNumber);
        sb.append(" ");
        sb.append(name);
        sb.append(middlePrefix);
        sb.append(" ");
        sb.append(sizeNumber);
        SpannableString ss = new SpannableString(sb);
        // The span starts at the space after the prefix and covers space, count and the next
        // space: for a 3-character prefix and count "12" it covers [3, 7), which is " 12 ".
        ss.setSpan(countColorSpan, prePrefix.length(), prePrefix.length() + countNumber.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Size is appended last, so its text is exactly the final sizeNumber.length() characters.
        ss.setSpan(sizeColorSpan, sb.length() - sizeNumber.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Needs infoText from onCreate, which always runs before onResume.
        infoText.setText(ss);
    }

    protected void updateSelectionState(String tag) {
        if (tag.equals(getResources().getString(R.string.sync_title_pictures))) {
            // Pictures compare the selection list size. The other categories compare the transfer
            // manager's per-type count.
            updateSelectAll(syncSelection.getSelectedPictures().size(), syncSelection.pictureCount);
        } else if (tag.equals(getResources().getString(R.string.sync_title_apps))) {
            // Apps, music and video compare the manager's count for type 4, 2 or 1 with the
            // category total in SyncSelection.
            updateSelectAll(transferManager.getCount(4), syncSelection.appCount);
        } else if (tag.equals(getResources().getString(R.string.sync_title_music))) {
            updateSelectAll(transferManager.getCount(2), syncSelection.audioCount);
        } else if (tag.equals(getResources().getString(R.string.sync_title_video))) {
            updateSelectAll(transferManager.getCount(1), syncSelection.videoCount);
        }
    }

    protected void notifyFragmentMenuItem(String tag, MenuItem menuItem) {
        if (tag.equals(getResources().getString(R.string.sync_title_pictures))) {
            ((PictureChooserFragment) currentFragment).sendAll(menuItem, menuItem.isChecked());
        } else if (tag.equals(getResources().getString(R.string.sync_title_apps))) {
            ((AppsChooserFragment) currentFragment).sendApps(menuItem, menuItem.isChecked());
        } else if (tag.equals(getResources().getString(R.string.sync_title_music))) {
            ((AudioChooserFragment) currentFragment).sendAll(menuItem, menuItem.isChecked());
        } else if (tag.equals(getResources().getString(R.string.sync_title_video))) {
            ((VideoChooserFragment) currentFragment).sendAll(menuItem, menuItem.isChecked());
        }

    }

    public Fragment createFragment(String tag) {
        // Builds a new fragment on every call; an unmatched tag leaves currentFragment as it was,
        // which is null on the first resume.
        if (tag.equals(getResources().getString(R.string.sync_title_pictures))) {
            currentFragment = new PictureChooserFragment();
        } else if (tag.equals(getResources().getString(R.string.sync_title_apps))) {
            currentFragment = new AppsChooserFragment();
        } else if (tag.equals(getResources().getString(R.string.sync_title_music))) {
            currentFragment = new AudioChooserFragment();
        } else if (tag.equals(getResources().getString(R.string.sync_title_video))) {
            currentFragment = new VideoChooserFragment();
        }
        return currentFragment;
    }

    public void updateActionButton() {
        // Sets the label to the transfer string on every call.
        actionButton.setText(getResources().getString(R.string.transfer));

    }

    /**
     * Shows the bar with the selection text and the transfer button.
     */
    public void showSelectionBar() {
        infoText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the pickers before they change the selection.
     */
    public void onUserAction() {
        showSelectionBar();
        updateActionButton();
    }

    /**
     * Called by the app picker before it changes the selection.
     */
    public void stopSync() {
        onUserAction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.transfer: {
            // Returns to the caller with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
            // Ends the transfer case; the break sits outside the braces.
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_base_layout);
        // Title string, also the key for picking the fragment and the type.
        activityTitle = getIntent().getStringExtra("activity_title");
        getSupportActionBar().setTitle(activityTitle);
        transferManager = TransferFileManager.getInstance();
        // Set before onResume reads counts from the manager.
        transferManager.setDatabaseMode(true);

        // Each span needs its own object; see the field comment.
        countColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.sk_yellow));
        sizeColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.sk_yellow));
        infoText = (TextView) findViewById(R.id.transfer_info);
        actionButton = (Button) findViewById(R.id.transfer);
        actionButton.setOnClickListener(this);
        syncSelection = SyncSelection.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.distribute, menu);
        // Once the item exists, updateSelectionState sets its icon to match the current selection.
        selectMenuItem = menu.findItem(R.id.distribute);
        updateSelectionState(activityTitle);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.distribute: {
            // The state is flipped before the icon and the fragment use it, so an unchecked item
            // becomes checked and the fragment receives true.
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                item.setIcon(R.drawable.favorite_selected2);
            } else {
                item.setIcon(R.drawable.favorite_unselected2);
            }
            updateActionButton();
            notifyFragmentMenuItem(activityTitle, item);
            break;
        }
        default:
            break;
        }

        // Every item, home included, still goes through the superclass handler after the switch.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        currentFragment = createFragment(activityTitle);
        // commitAllowingStateLoss lets the replace happen even after the state has been saved, at
        // the cost of that change being lost if the state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, currentFragment).commitAllowingStateLoss();
        // The commit is queued and not run at once, so the counts here come from the manager, not
        // from the new fragment.
        updateTabCounts(activityTitle);
    }

}
