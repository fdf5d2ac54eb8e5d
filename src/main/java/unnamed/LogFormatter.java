/*
 * Formats dates and times for log lines in US locale, and escapes text so it carries no spaces or
 * line breaks. Each time formatter switches the JVM default locale to US, formats with a new
 * SimpleDateFormat, and then restores the previous default.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFormatter {
    public static String currentDate() {
        Locale current=Locale.getDefault();
        Locale.setDefault(Locale.US);
        Date date=new Date();
        DateFormat timeFormatter=new SimpleDateFormat("yyyyMMdd");
        String timeText=timeFormatter.format(date);

        Locale.setDefault(current);
        return timeText;
    }

    public static  String formatTime(long timestamp){
        Locale current=Locale.getDefault();
        Locale.setDefault(Locale.US);
        Date date=new Date(timestamp);
        DateFormat timeFormatter=new SimpleDateFormat("HH:mm:ss");
        String timeText=timeFormatter.format(date);
        Locale.setDefault(current);
        return timeText;
    }


    public static String escape(String rawText){
        // Null or empty input yields an empty string.
        if(TextUtils.isEmpty(rawText)){
            return "";
        }
        String output=rawText;
        // Percent signs are doubled first, so the codes added below can be told apart from a
        // literal percent. CRLF is replaced before a lone LF or CR, so the pair becomes %50 rather
        // than %30%40.
        output=replaceAll(output,"%","%%");
        output=replaceAll(output,"\r\n","%50");
        output=replaceAll(output,"\n","%40");
        output=replaceAll(output,"\r","%30");
        output=replaceAll(output," ","%20");
        return output;
    }
    /**
     * Replaces every occurrence from left to right. The search resumes after the inserted text, so
     * a replacement that contains the pattern is not rescanned: "a%b" becomes "a%%b" and stops
     * there.
     */
    private static String replaceAll(String src, String pattern, String replace){
        String result="";
        int loc=0;
        int offset=0;
        while ((loc= src.indexOf(pattern,offset))!=-1){
            result=src.substring(0,loc)+replace+src.substring(loc+pattern.length());
            offset=loc+replace.length();
            src=result;
        }
        result=src.substring(0, src.length());

        return result;
    }
}
