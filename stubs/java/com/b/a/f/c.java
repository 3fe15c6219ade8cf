// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), obfuscated package
// com.b.a: wheels for the year, month, day, hour, minute and second fields that the type turns
// on, kept inside the start/end range; confirm calls back with the chosen Date.
package com.b.a.f;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.b.a.b.b;

import java.util.Calendar;

public class c extends a {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final b.OnTimeSelectListener listener;
    private final Calendar selected;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public c(Context context, b.OnTimeSelectListener listener, boolean[] type, String[] labels, Calendar start,
             Calendar end, Calendar date, int submitColor, int cancelColor, int textColor) {
        // No title is ever shown, since this constructor takes none, whereas the library's time
        // picker shows one set on its builder.
        super(context, null, submitColor, cancelColor, textColor, 18);
        this.listener = listener;
        this.start = start;
        this.end = end;
        selected = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        for (int i = 0; i < FIELDS.length; i++) {
            // A null type turns on all six wheels in this stub, whereas the library's time picker
            // defaults to year, month and day only.
            if (type == null || i < type.length && type[i]) {
                NumberPicker wheel = wheel();
                // A missing label is empty here, while the library falls back to its own
                // year-to-second unit labels.
                String label = labels != null && i < labels.length && labels[i] != null ? labels[i] : "";
                int shown = FIELDS[i] == Calendar.MONTH ? 1 : 0;
                wheel.setFormatter(value -> (value + shown) + label);
                int index = i;
                wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                    set(FIELDS[index], newValue);
                    refresh();
                });
                wheels[i] = wheel;
            }
        }
        refresh();
    }

    /** Sets a field without letting the day roll into the next month. */
    private void set(int field, int value) {
        if (field == Calendar.DAY_OF_MONTH) {
            selected.set(field, value);
            return;
        }
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(field, value);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Clamps every field into the range, from the year down, and updates the wheels. */
    private void refresh() {
        boolean atStart = start != null;
        boolean atEnd = end != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            // With no start or end, years run from 1 to 9999 in this stub, wider than the
            // library's default of 1900 through 2100.
            int lo = field == Calendar.YEAR ? 1 : selected.getActualMinimum(field);
            int hi = field == Calendar.YEAR ? 9999 : selected.getActualMaximum(field);
            if (atStart) {
                lo = Math.max(lo, start.get(field));
            }
            if (atEnd) {
                hi = Math.min(hi, end.get(field));
            }
            int value = Math.max(lo, Math.min(hi, selected.get(field)));
            set(field, value);
            atStart = atStart && value == start.get(field);
            atEnd = atEnd && value == end.get(field);
            NumberPicker wheel = wheels[i];
            if (wheel != null) {
                wheel.setMinValue(Math.min(lo, hi));
                wheel.setMaxValue(hi);
                wheel.setValue(value);
            }
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onTimeSelect(selected.getTime(), v);
        }
    }
}
