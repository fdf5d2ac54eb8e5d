/*
 * Renders a millisecond timestamp as year/month/day followed by hour and minute.
 */
package unnamed;

import android.text.format.DateFormat;

public class DateFormatter {
    public static String format(long date) {
        return DateFormat.format("yyyy/MM/dd kk:mm", date).toString();
    }
}
