/*
 * Adds no behaviour to ExpandableListView; the three constructors only pass through, so the view
 * can be built in code or inflated from XML with or without a default style.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the media tab; it takes its groups and children from a
 * FloatingGroupAdapter.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
