package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.m15.gotransfer.R;

/**
 * a list view that can expand its height to fit all of its items
 */
public class ExpandableHeightListView extends ListView {

    private boolean expanded = false;

    /**
     * Only the AttributeSet constructor reads the attribute. The others leave expanded false.
     */
    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableHeightListView);
        this.expanded = a.getBoolean(R.styleable.ExpandableHeightListView_expanded, false);
        a.recycle();
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.expanded) {

            // if expanded, measure against a very large height bound
            // so that all items are measured
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // The bound is MAX_VALUE >> 2 because MeasureSpec keeps its mode in the top two bits.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // The measured full height is written into the layout params so the parent lays the
            // list out at that size. Layout params must already be set.
            params.height = getMeasuredHeight();

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
