/*
 * Formats the current time with the given SimpleDateFormat pattern in the default locale, e.g.
 * "yyyy-MM-dd" gives the date; each call makes a new formatter.
 */
package zz.cn.appimbkm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Calendar {

    public static String getCurrentTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
