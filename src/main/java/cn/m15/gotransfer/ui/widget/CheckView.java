package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;

/**
 * Navigation item with a top label and an overlay shown when checked. setItem and setChecked fill
 * it in.
 */
public class CheckView extends RelativeLayout {
    private TextView firstLabel;
    private TextView checkLabel;
    private RelativeLayout topContainer;
    private RelativeLayout checkedContainer;
    private TextView countLabel;

    private Context context;

    /**
     * Both labels carry the position as their tag, so one shared listener can tell which item was
     * clicked. The count label receives the same text resource as the top label.
     */
    public void setItem(final int position, int firstDraw, int labelRes,
                        OnClickListener listener) {
        firstLabel.setCompoundDrawablesWithIntrinsicBounds(0, firstDraw, 0, 0);
        firstLabel.setText(labelRes);
        countLabel.setText(labelRes);

        firstLabel.setOnClickListener(listener);
        checkLabel.setOnClickListener(listener);

        firstLabel.setTag(position);
        checkLabel.setTag(position);
    }

    public CheckView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    /**
     * Inflates nav_item_layout into this view and caches its children. Must run before setItem or
     * setChecked.
     */
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_item_layout, this);

        topContainer = (RelativeLayout) findViewById(R.id.top_container);
        checkedContainer = (RelativeLayout) findViewById(R.id.checked_layout);

        firstLabel = (TextView) findViewById(R.id.tv_type);
        checkLabel = (TextView) findViewById(R.id.tv_check);
        countLabel = (TextView) findViewById(R.id.nav_item_checked_count);

    }

    /**
     * When checked, an empty s shows only the drawable and a non-empty s shows only the text. s
     * must not be null. When unchecked, the overlay is GONE and s and drawable are ignored.
     */
    public void setChecked(boolean isChecked, String s, int drawable) {
        if (isChecked) {
            checkedContainer.setVisibility(View.VISIBLE);
            if (s.equals("")) {
                checkLabel.setCompoundDrawablesWithIntrinsicBounds(0, drawable,
                        0, 0);
                checkLabel.setText("");
            } else {
                checkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                checkLabel.setText(s);
            }

        } else {
            checkedContainer.setVisibility(View.GONE);
        }
    }
}
