// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), obfuscated package
// com.b.a, with its obfuscated names: a(list) setPicker with one wheel, a(list, subLists)
// setPicker with a second wheel following the first, d() show. Confirm calls back with the chosen
// indexes (0 for a wheel not in use).
package com.b.a.f;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.b.a.b.a_2;

import java.util.List;

public class b extends a {
    private final a_2.OnOptionsSelectListener listener;
    private final int initial;
    private NumberPicker first;
    private NumberPicker second;
    private List<? extends List<?>> subItems;

    public b(Context context, a_2.OnOptionsSelectListener listener, String title, int selected, int submitColor,
             int cancelColor, int textColor, int textSizeSp) {
        super(context, title, submitColor, cancelColor, textColor, textSizeSp);
        this.listener = listener;
        this.initial = selected;
    }

    public void a(List<?> items) {
        a(items, null);
    }

    public void a(List<?> items, List<? extends List<?>> subItems) {
        this.subItems = subItems;
        if (first == null) {
            first = wheel();
            first.setOnValueChangedListener((picker, oldValue, newValue) -> fillSecond(newValue));
        }
        fill(first, items);
        first.setValue(Math.max(0, Math.min(first.getMaxValue(), initial)));
        if (subItems != null && second == null) {
            second = wheel();
        }
        // The second wheel always starts on its first entry in this stub; the library can also
        // preselect a second option.
        fillSecond(first.getValue());
    }

    private void fillSecond(int firstIndex) {
        if (second == null) {
            return;
        }
        List<?> items = subItems != null && firstIndex < subItems.size() ? subItems.get(firstIndex) : null;
        fill(second, items);
        second.setVisibility(items == null || items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] shown = new String[Math.max(1, count)];
        shown[0] = "";
        for (int i = 0; i < count; i++) {
            shown[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            // The third index is always 0 because this stub has no third wheel, unlike the
            // library's options picker, which can show three linked wheels.
            listener.onOptionsSelect(first == null ? 0 : first.getValue(),
                    second == null ? 0 : second.getValue(), 0, v);
        }
    }
}
