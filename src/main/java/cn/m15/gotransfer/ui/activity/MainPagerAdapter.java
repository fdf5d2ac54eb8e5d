/*
 * Supplies a pager with one page per entry in the titles string array, and builds each page as a
 * new fragment chosen by index.
 */
package cn.m15.gotransfer.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.fragment.AppsChooserFragment;
import cn.m15.gotransfer.ui.fragment.PictureListFragment;
import cn.m15.gotransfer.ui.fragment.FileChooserFragment;
import cn.m15.gotransfer.ui.fragment.MediaListFragment;
import cn.m15.gotransfer.ui.widget.BaseFragmentPagerAdapter;

/**
 * This is a {@link BaseFragmentPagerAdapter}. It uses corresponding {@link Fragment} to render each page.
 */
public class MainPagerAdapter extends BaseFragmentPagerAdapter {
    private String[] titles;

    public MainPagerAdapter(FragmentActivity context) {
        super(context.getSupportFragmentManager());
        this.titles = context.getResources().getStringArray(R.array.titles);
    }

    /**
     * Index 0 builds AppsChooserFragment, 1 PictureListFragment, 2 MediaListFragment, and 3 or any
     * larger index FileChooserFragment, so a titles array longer than four entries repeats the
     * file chooser.
     */
    @Override
    public Fragment getItem(int index) {
        Fragment fragment;

        switch (index) {
        case 0:
            fragment = new AppsChooserFragment();
            break;
        case 1:
            fragment = new PictureListFragment();
            break;
        case 2:
            fragment = new MediaListFragment();
            break;
        case 3: 
        default:
            fragment = new FileChooserFragment();
        }

        return fragment;
    }
    
    /**
     * Builds the tag from the position's page id with the base adapter's makeFragmentTag, so
     * callers can find the fragment created for that page.
     */
    public String getFragmentTag(int position) {
        return makeFragmentTag(getPageId(position));
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
