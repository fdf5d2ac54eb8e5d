/*
 * Turns counts, timestamps, durations and numeric content categories into display strings.
 * formatCount adds a Chinese measure word when the default locale's language is Chinese, and
 * getTypeLabel maps category numbers to string resources. The date and duration methods keep no
 * state and are independent of each other.
 */
package cn.m15.gotransfer.utils;

import android.content.Context;
import android.text.format.DateFormat;

import cn.m15.gotransfer.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FormatUtils {
    public static String formatCount(int category, int count) {
        Locale locale = Locale.getDefault();
        String ret;
        // Locale.CHINA's language is also zh, so the second test matches the same locales as the
        // first; the region is ignored.
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage()) || Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
            switch (category) {
                case 0:
                    ret = count + "张";
                    break;
                case 2:
                    ret = count + "首";
                    break;
                case 7:
                case 8:
                    ret = count + "条";
                    break;
                default:
                    ret = count + "个";
                    break;
            }
        } else {
            // Other languages get the bare number, so 5 becomes "5".
            ret = String.valueOf(count);
        }
        return ret;
    }

    public static String formatDate(long dateInMillseconds) {
        // kk is the hour of day from 1 to 24.
        return DateFormat.format("yyyy/MM/dd kk:mm", dateInMillseconds).toString();
    }

    public static String getTypeLabel(Context context, int category) {
        switch (category) {
            case 0:
                return context.getString(R.string.photo);
            case 1:
                return context.getString(R.string.video);
            case 2:
                return context.getString(R.string.music);
            case 4:
                return context.getString(R.string.sync_apps);
            case 6:
                return context.getString(R.string.contact);
            case 7:
                return context.getString(R.string.sms);
            case 8:
                return context.getString(R.string.call_log);
            case 9:
                return context.getString(R.string.bookmark);
            case 10:
                return context.getString(R.string.calendar);
            // Categories 3, 5 and any unknown value get the generic file label.
            default:
                return context.getString(R.string.file);
        }
    }

    public static String formatDateTime(long dateTimeInMillseconds) {
        return DateFormat.format("yyyy-MM-dd kk:mm", dateTimeInMillseconds).toString();
    }

    public static String formatDuration(long duration) {
        // Zero or negative durations yield an empty string rather than 00:00.
        if (duration <= 0) {
            return "";
        }
        if (duration < 3600000) {
            // Under an hour this prints minutes and leftover seconds: 125,000 ms gives 2 minutes
            // and 125 - 120 = 5 seconds, which prints as "02:05".
            return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        }
        // From one hour up, the minutes and seconds are taken as remainders: 3,725,000 ms gives 1
        // h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, which prints as "01:02:05". Hours have no cap,
        // so 100 hours prints three digits.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }
}
