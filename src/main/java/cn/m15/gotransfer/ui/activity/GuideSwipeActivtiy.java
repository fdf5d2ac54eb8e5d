/*
 * Runs a four-page swipe guide in a ViewPager, with four dot indicators that follow the current
 * page. onCreate first builds the page fragments and finds the views, then attaches the adapter,
 * then installs the page listener and draws the first indicator state. onClick moves to the page
 * of a tapped dot through the shared currentIndex. onResume leaves for MainActivity unless the
 * application reports a first run or an upgrade. The back key is ignored.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.fragment.EmptyFragment;
import cn.m15.gotransfer.ui.fragment.HintFragment;
import cn.m15.gotransfer.ui.fragment.NameInputFragment;
import cn.m15.gotransfer.ui.fragment.ProgressFragment;

import java.util.ArrayList;

import unnamed.MainPagerAdapter;

public class GuideSwipeActivtiy extends FragmentActivity implements View.OnClickListener {
    /**
     * Holds the four guide pages in swipe order. The adapter receives this list, so list order is
     * page order.
     */
    private ArrayList fragments = new ArrayList();
    private HintFragment guideFragment1;
    private ProgressFragment guideFragment2;
    private EmptyFragment guideFragment3;
    private NameInputFragment guideFragment4;

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * One dot view per page, filled in initViews. Dot i belongs to page i.
     */
    private ImageView[] indicators;
    /**
     * Page whose dot is drawn focused. Starts at 0, is set by onClick and is read by
     * updateIndicators.
     */
    int currentIndex = 0;

    /**
     * Needs viewPager and fragments, so it must run after initViews.
     */
    private void initPagerAdapter() {
        this.pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    /**
     * Index 3 is the fourth and last page (NameInputFragment), where all four dots are hidden. Any
     * other value shows them again: for example, 2 shows all four and 3 hides all four.
     */
    final void setIndicatorsVisible(int indicatorIndex) {
        if (indicatorIndex == 3) {
            this.indicators[0].setVisibility(View.GONE);
            this.indicators[1].setVisibility(View.GONE);
            this.indicators[2].setVisibility(View.GONE);
            this.indicators[3].setVisibility(View.GONE);
        } else {
            this.indicators[0].setVisibility(View.VISIBLE);
            this.indicators[1].setVisibility(View.VISIBLE);
            this.indicators[2].setVisibility(View.VISIBLE);
            this.indicators[3].setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        this.guideFragment1 = new HintFragment();
        this.guideFragment2 = new ProgressFragment();
        this.guideFragment3 = new EmptyFragment();
        this.guideFragment4 = new NameInputFragment();

        this.fragments.add(this.guideFragment1);
        this.fragments.add(this.guideFragment2);
        this.fragments.add(this.guideFragment3);
        this.fragments.add(this.guideFragment4);

        this.viewPager = (ViewPager) findViewById(R.id.guide_vPager);
        this.indicators = new ImageView[4];
        this.indicators[0] = ((ImageView) findViewById(R.id.iv1));
        this.indicators[1] = ((ImageView) findViewById(R.id.iv2));
        this.indicators[2] = ((ImageView) findViewById(R.id.iv3));
        this.indicators[3] = ((ImageView) findViewById(R.id.iv4));
    }

    private void initListeners() {
        // The listener receives the activity itself, which exposes currentIndex and the final
        // methods at package level.
        this.pageListener = new GuidePageChangeListener(this);
        this.viewPager.setOnPageChangeListener(this.pageListener);
        // Draws the starting state: dot 0 focused, the other three unfocused.
        updateIndicators();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Order matters here: views and fragments come first, then the adapter, then the listener
        // and the first indicator drawing, each step reading fields set by the one before.
        initViews();
        initPagerAdapter();
        initListeners();
    }

    /**
     * Gives exactly one dot the focused drawable and every other dot the unfocused one. If
     * currentIndex is outside 0..3, no dot is focused.
     */
    final void updateIndicators() {
        for (int i = 0; i < this.indicators.length; i++) {
            ImageView view = this.indicators[i];
            if (i == this.currentIndex)
                view.setImageResource(R.drawable.page_indicator_focused);
            else
                view.setImageResource(R.drawable.page_indicator_unfocused);
        }
    }

    @Override
    public void onClick(View v) {
        // An id that is not one of the four dots leaves currentIndex unchanged, so the pager is
        // just set to the page it already shows.
        switch (v.getId()) {
            case R.id.iv1:
                this.currentIndex = 0;
                break;
            case R.id.iv2:
                this.currentIndex = 1;
                break;
            case R.id.iv3:
                this.currentIndex = 2;
                break;
            case R.id.iv4:
                this.currentIndex = 3;
                break;
        }
        this.viewPager.setCurrentItem(this.currentIndex);
        updateIndicators();
    }

    /**
     * The body is empty and super.onBackPressed is never called, so the back key leaves the
     * activity open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate. Unless the application flags a
        // first run or upgrade, the guide is skipped by opening MainActivity and finishing this
        // screen.
        if (!GoTransferApplication.getInstance().isFirstOrUpgraded) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
