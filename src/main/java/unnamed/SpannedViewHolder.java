/*
 * Keeps the TextView of one log row so SpannedListAdapter can reuse it.
 */
package unnamed;

import android.widget.TextView;

public class SpannedViewHolder {
    TextView textView;
	final SpannedListAdapter adapter;

    public SpannedViewHolder(SpannedListAdapter adapter) {
        this.adapter = adapter;
    }
}
