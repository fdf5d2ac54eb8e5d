/*
 * Stand-in for the app's modified ShowcaseView library, which no registry serves: a dark
 * see-through overlay over the activity's window with a text at the target's point and an image
 * the app places. It takes no touches, so the views under it stay usable. Its Builder collects
 * target, text and style, then builds the view.
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.PointSource;

public class ShowcaseView extends RelativeLayout {

    private static final int BACKGROUND = 0xB3000000;

    private final Activity activity;

    private final PointSource target;

    private final String text;

    /** Style resource id from the builder; kept, not applied. */
    private final int style;

    private final TextView textView;

    private final ImageView imageView;

    ShowcaseView(Activity activity, PointSource target, String text, int style) {
        super(activity);
        this.activity = activity;
        this.target = target;
        this.text = text;
        this.style = style;
        setBackgroundColor(BACKGROUND);
        setVisibility(GONE);

        textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(activity);
    }

    public String getText() {
        return text;
    }

    /** Shows the overlay, adding it over the window first if it is not there. */
    public void show() {
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    /** Hides the overlay and takes it off the window. */
    public void hide() {
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Shows the drawable in an image laid out with the given parameters. */
    public void setImgPosition(RelativeLayout.LayoutParams params, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (imageView.getParent() == this) {
            imageView.setLayoutParams(params);
        } else {
            addView(imageView, params);
        }
    }

    /**
     * Places the text at the target's point, which is in window coordinates and known only once
     * the target is laid out: centred on it horizontally, below it when the point is in the upper
     * half and above it otherwise, kept inside the overlay.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Point point = target.getPoint();
        int[] origin = new int[2];
        getLocationInWindow(origin);
        int px = point.x - origin[0];
        int py = point.y - origin[1];
        int width = textView.getWidth();
        int height = textView.getHeight();
        int gap = (int) (getResources().getDisplayMetrics().density * 24);
        int x = px - width / 2;
        int y = py < getHeight() / 2 ? py + gap : py - gap - height;
        textView.setX(clamp(x, 0, getWidth() - width));
        textView.setY(clamp(y, 0, getHeight() - height));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    public static class Builder {

        private final Activity activity;

        /** Passed by the app (true); kept, the stand-in's look does not depend on it. */
        private final boolean useNewStyle;

        private PointSource target = PointSource.DEFAULT;

        private String text = "";

        private int style;

        public Builder(Activity activity, boolean useNewStyle) {
            this.activity = activity;
            this.useNewStyle = useNewStyle;
        }

        /** Sets the point the text is shown at. */
        public Builder setTarget(PointSource pointSource) {
            this.target = pointSource == null ? PointSource.DEFAULT : pointSource;
            return this;
        }

        /** Sets the text. */
        public Builder setContentTitle(String title) {
            this.text = title;
            return this;
        }

        /** Sets the style resource id. */
        public Builder setStyle(int styleResId) {
            this.style = styleResId;
            return this;
        }

        /** Builds the view; it is not shown until ShowcaseView.show(). */
        public ShowcaseView build() {
            return new ShowcaseView(activity, target, text, style);
        }
    }
}
