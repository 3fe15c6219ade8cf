/*
 * Display helpers that show a VIP badge image for levels 1 to 3. They also format a "yyyy-MM-dd
 * HH:mm:ss" timestamp as relative-time text from the app's string resources. The level constants
 * are public mutable ints that neither method reads.
 */
package com.ellelor.findme.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ellelor.findme.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayUtils {

    public static int levelNormal = 0;

    public static int levelUnknown = -1;
    public static int levelLow = 1;

    public static int levelMid = 2;

    public static int levelHigh = 3;

    public static int levelTop = 4;

    /**
     * Levels 1, 2 and 3 pick the low, mid and high badges; any other value, including 4 and -1,
     * hides the icon with GONE.
     */
    public static void setVipIcon(ImageView vipIcon, int vipLevel) {
        if (vipLevel == 1) {
            vipIcon.setImageResource(R.drawable.vip_low);
            vipIcon.setVisibility(View.VISIBLE);
        } else if (vipLevel == 2) {
            vipIcon.setImageResource(R.drawable.vip_mid);
            vipIcon.setVisibility(View.VISIBLE);
        } else if (vipLevel == 3) {
            vipIcon.setImageResource(R.drawable.vip_high);
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for empty input and the input unchanged when it fails to parse. It is parsed in
     * the default time zone. Buckets: 5 minutes or less is "just now" text, then 6 to 59 minutes,
     * 1 to 23 hours, under 30 days, and otherwise the one-month text. A future time gives a
     * negative difference and also lands in the first bucket.
     */
    public static String formatRelativeTime(Context context, String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String dateStr = time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
            Long ts = date.getTime();
            Long current = System.currentTimeMillis();
            Long diff = current - ts;
            Long dDays = diff / (1000 * 60 * 60 * 24);
            Long dHours = diff / (1000 * 60 * 60);
            Long dMinutes = diff / (1000 * 60);
            // Example: a time 150 minutes ago gives dMinutes 150 and dHours 2, so the hours string
            // is filled with 2.
            if (dMinutes <= 5) {
                dateStr = context.getString(R.string.just_time);
            } else if (dMinutes > 5 && dMinutes < 60) {
                dateStr = context.getString(R.string.minutes_ago, dMinutes);
            } else if (dHours >= 1 && dHours < 24) {
                dateStr = context.getString(R.string.hours_ago, dHours);
            } else if (dDays < 30) {
                dateStr = context.getString(R.string.days_ago, dDays);
            } else {
                dateStr = context.getString(R.string.one_month_ago);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }
}
