/*
 * Supplies the pager's pages from a list of Fragments, where page i is the fragment at index i.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Adapter，即提供各页面 Fragment的Adapter
 *
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList fragments;

    /**
     * 构造Adapter
     *
     * @param fm The fragment manager.
     * @param fragments The fragment list.
     */
    public MainPagerAdapter(FragmentManager fm, ArrayList fragments) {
        super(fm);
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        } else {
            this.fragments = fragments;
        }
    }
    @Override
    public int getCount() {
        // A null list is read as empty: zero pages, and getItem returns null.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each element must be a Fragment, or the cast throws.
        return fragments == null ? null : (Fragment) fragments.get(position);
    }

}
