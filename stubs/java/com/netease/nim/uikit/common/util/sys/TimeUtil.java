// Stand-in for the NetEase NIM UIKit (not served here): time and date texts.
package com.netease.nim.uikit.common.util.sys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** Today "HH:mm", yesterday "昨天", this year "M月d日", else "yyyy/M/d"; the time follows unless abbreviated. */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long todayStart = day.getTimeInMillis();
        int thisYear = day.get(Calendar.YEAR);
        Date date = new Date(milliseconds);
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (milliseconds >= todayStart) {
            return time;
        }
        String dayText;
        day.setTimeInMillis(milliseconds);
        if (milliseconds >= todayStart - 24L * 3600 * 1000) {
            dayText = "昨天";
        } else if (day.get(Calendar.YEAR) == thisYear) {
            dayText = new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        } else {
            dayText = new SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(date);
        }
        return abbreviate ? dayText : dayText + " " + time;
    }

    /** "mm:ss", or "HH:mm:ss" from an hour on. */
    public static String secToTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /** "yyyy-MM-dd" of the date; month counts from 0, as in Calendar. */
    public static String getFormatDatetime(int year, int month, int day) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new GregorianCalendar(year, month, day).getTime());
    }

    /** The date of a "yyyy-MM-dd" text, or null when it is not one. */
    public static Date getDateFromFormatString(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
