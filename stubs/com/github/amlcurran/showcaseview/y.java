/*
 * Stand-in for the builder of the app's modified ShowcaseView (obfuscated name "y", as the app
 * writes it), which no registry serves: collects target, text and style, then builds the view.
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;

import unnamed.PointSource;

public class y {

    private final Activity activity;

    /** Passed by the app (true); kept, the stand-in's look does not depend on it. */
    private final boolean flag;

    private PointSource target = PointSource.DEFAULT;

    private String text = "";

    private int style;

    public y(Activity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    /** Sets the point the text is shown at. */
    public y a(PointSource pointSource) {
        this.target = pointSource == null ? PointSource.DEFAULT : pointSource;
        return this;
    }

    /** Sets the text. */
    public y a(String title) {
        this.text = title;
        return this;
    }

    /** Sets the style resource id. */
    public y a(int styleResId) {
        this.style = styleResId;
        return this;
    }

    /** Builds the view; it is not shown until ShowcaseView.d(). */
    public ShowcaseView a() {
        return new ShowcaseView(activity, target, text, style);
    }
}
