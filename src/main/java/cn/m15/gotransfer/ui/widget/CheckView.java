/*
 * Compound item that inflates nav_item_layout into itself: a label with a top icon plus a check
 * overlay that shows either an icon or text. setItem binds the icon, the label and a shared click
 * listener, tagging both clickable labels with the item position. setChecked shows or hides the
 * overlay.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;

public class CheckView extends RelativeLayout {
    private TextView typeLabel;
    private TextView checkLabel;
    private RelativeLayout topContainer;
    private RelativeLayout checkedContainer;
    private TextView countLabel;

    private Context context;

    public void setItem(final int position, int topIconRes, int labelRes,
                        OnClickListener listener) {
        typeLabel.setCompoundDrawablesWithIntrinsicBounds(0, topIconRes, 0, 0);
        typeLabel.setText(labelRes);
        // The count label gets the same label text; setChecked does not change it.
        countLabel.setText(labelRes);

        typeLabel.setOnClickListener(listener);
        checkLabel.setOnClickListener(listener);

        // The position tag lets one listener shared by several items tell through getTag which
        // item was clicked.
        typeLabel.setTag(position);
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
     * Each constructor calls this, so the lookups below expect the inflated layout to contain all
     * five ids; a missing id leaves its field null.
     */
    public void initViews(Context context) {
        // Inflating with this as root attaches the layout's views directly under this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.nav_item_layout, this);

        topContainer = (RelativeLayout) findViewById(R.id.top_container);
        checkedContainer = (RelativeLayout) findViewById(R.id.checked_layout);

        typeLabel = (TextView) findViewById(R.id.tv_type);
        checkLabel = (TextView) findViewById(R.id.tv_check);
        countLabel = (TextView) findViewById(R.id.nav_item_checked_count);

    }

    /**
     * When checked, an empty checkedText shows only the drawable and a non-empty checkedText shows
     * only the text. checkedText must not be null. When unchecked, the overlay is GONE and
     * checkedText and drawable are ignored.
     */
    public void setChecked(boolean isChecked, String checkedText, int drawable) {
        if (isChecked) {
            checkedContainer.setVisibility(View.VISIBLE);
            if (checkedText.equals("")) {
                checkLabel.setCompoundDrawablesWithIntrinsicBounds(0, drawable,
                        0, 0);
                checkLabel.setText("");
            } else {
                // Clearing the drawable keeps an icon left by an earlier empty-text call from
                // showing beside the text.
                checkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                checkLabel.setText(checkedText);
            }

        } else {
            // GONE also removes the overlay from layout, so it takes no space.
            checkedContainer.setVisibility(View.GONE);
        }
    }
}
