/*
 * Ties a tab row to a ViewPager. setViewPager installs the strip's own page listener on the pager
 * and builds one TextView per page, and notifyDataSetChanged rebuilds them whenever the pager's
 * adapter changes. Page selection updates currentPosition, restyles the tabs and centres the
 * chosen one. Page events go on to the optional delegate listener, and scroll states, mapped to
 * ScrollState, go to the scroll state listener. setViewPager must be called before
 * notifyDataSetChanged, which reads the pager.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal row of tab titles bound to a ViewPager: one TextView per page, titled by the
 * adapter's getPageTitle. Tapping a tab selects its page; the current page's tab is highlighted
 * and scrolled into view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Plain and current tab text colours, applied by updateTabStyles.
     */
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF1E90FF;

    private final LinearLayout tabsContainer;
    ViewPager pager;
    private int tabCount;
    private int currentPosition;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabsChangedListener tabsChangedListener;
    private OnScrollStateListener scrollStateListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the tab container to the strip's width when the tabs would be
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This replaces any listener set directly on the pager with setOnPageChangeListener, so
        // other code should listen through the strip's setOnPageChangeListener.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The delegate receives every page event after the strip has handled it.
        delegatePageListener = listener;
    }

    public void setOnTabsChangedListener(OnTabsChangedListener listener) {
        tabsChangedListener = listener;
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        scrollStateListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 12dp of padding in pixels: at a density of 2 it is 24px.
            int pad = (int) (getResources().getDisplayMetrics().density * 12);
            tab.setPadding(pad, pad, pad, pad);
            tab.setFocusable(true);
            tab.setOnClickListener(new TabClickListener(this, i));
            // A width of 0 with weight 1 makes all tabs share the container's width equally.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Taken from the pager so the highlight is right after a rebuild.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
        if (tabsChangedListener != null) {
            tabsChangedListener.onTabsChanged();
        }
    }

    public int getTabCount() {
        return tabCount;
    }

    public View getTab(int position) {
        // Returns null for a position that has no tab.
        return tabsContainer.getChildAt(position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // setSelected also drives any state-based drawables or colours on the tab, not just
            // the text colour set below.
            tab.setSelected(i == currentPosition);
            tab.setTextColor(i == currentPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        }
    }

    private void scrollToChild(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a tab 100px wide at left 300 in a 400px strip scrolls to 300 - 150
            // = 150; HorizontalScrollView keeps the value within its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The strip updates itself before the delegate hears of the change, so the delegate
            // already sees the new highlight.
            currentPosition = position;
            updateTabStyles();
            scrollToChild(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (scrollStateListener != null) {
                ScrollState scrollState;
                // ViewPager states are translated into ScrollState values; any state other than
                // dragging or settling counts as idle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollState = ScrollState.SCROLL_STATE_TOUCH_SCROLL;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    scrollState = ScrollState.SCROLL_STATE_FLING;
                } else {
                    scrollState = ScrollState.SCROLL_STATE_IDLE;
                }
                scrollStateListener.onScrollStateChanged(scrollState);
            }
            // The raw ViewPager state still goes to the delegate, after the scroll state listener.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
