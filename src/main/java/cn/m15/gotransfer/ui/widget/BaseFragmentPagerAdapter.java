/*
 * Keeps page fragments alive across swipes. instantiateItem reattaches a fragment found under its
 * tag or adds a new one from getItem, and destroyItem only detaches. All such changes in one pager
 * update are gathered in one transaction that finishUpdate commits at once. setPrimaryItem moves
 * the menu and user-visible flags to the current page, so only that page reports as visible.
 */
package cn.m15.gotransfer.ui.widget;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that also tells the tag of each page's fragment, so the host can find a
 * page with FragmentManager.findFragmentByTag(makeFragmentTag(getPageId(position))). Pages are
 * kept in the FragmentManager and only detached when they leave the pager's window.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;
    /**
     * Id of the ViewPager; it is part of every tag, so it must be set before tags are made.
     */
    private int containerId = View.NO_ID;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Creates the fragment of a page that has none yet.
     */
    public abstract Fragment getItem(int position);

    /**
     * A stable id of the page; the position by default.
     */
    protected long getPageId(int position) {
        return position;
    }

    /**
     * The tag a page's fragment is added under; valid once the pager has been laid out.
     */
    protected String makeFragmentTag(long id) {
        // With container id 7 and page id 2 the tag is "android:switcher:7:2"; before startUpdate
        // or instantiateItem runs, containerId still holds View.NO_ID.
        return "android:switcher:" + containerId + ":" + id;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        containerId = container.getId();
        // Without an id every tag would carry View.NO_ID, so this fails at once instead.
        if (containerId == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        containerId = container.getId();
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String name = makeFragmentTag(getPageId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment restored or detached earlier is reattached rather than recreated, which keeps
        // its state.
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(containerId, fragment, name);
        }
        // New or reattached pages start hidden; setPrimaryItem later makes the current one
        // visible.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the FragmentManager, so instantiateItem finds it again
        // by tag.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Runs the batched add, attach and detach steps right away rather than later; state
            // loss is allowed so this also works after onSaveInstanceState.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No state is kept here; fragments the FragmentManager restores are found again by tag in
        // instantiateItem.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
