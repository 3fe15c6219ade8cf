// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview), obfuscated package
// com.b.a, with its obfuscated names: a(boolean[6]) setType (year, month, day, hour, minute,
// second), a(int) submit colour, b(int) cancel colour, c(int) wheel text colour,
// a(6 labels) setLabel, a(start, end) setRangDate, a(Calendar) setDate, a() build.
package com.b.a.b;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.b.a.f.c;

import java.util.Calendar;
import java.util.Date;

public class b {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, false, false, false};
    private String[] labels;
    private Calendar start;
    private Calendar end;
    private Calendar date;
    private int submitColor = Color.BLUE;
    private int cancelColor = Color.GRAY;
    private int textColor = Color.BLACK;

    public b(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public b a(boolean[] type) {
        this.type = type;
        return this;
    }

    public b a(int color) {
        submitColor = color;
        return this;
    }

    public b b(int color) {
        cancelColor = color;
        return this;
    }

    public b c(int color) {
        textColor = color;
        return this;
    }

    public b a(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public b a(Calendar startDate, Calendar endDate) {
        start = startDate;
        end = endDate;
        return this;
    }

    public b a(Calendar date) {
        this.date = date;
        return this;
    }

    public c a() {
        return new c(context, listener, type, labels, start, end, date, submitColor, cancelColor, textColor);
    }
}
