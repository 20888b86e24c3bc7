package com.priderix.android.utility;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private Context context;

    public DateUtils(Context context) {
        this.context = context;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when the text cannot be parsed.
     */
    public static long getMillisecond(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    /**
     * How long before now the time was: 刚刚, N分钟前, N小时前, N天前 (up to a week), else the date
     * in the user's date format.
     */
    public String dateDiff(long time, long now) {
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(time));
    }
}
