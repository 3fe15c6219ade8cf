// Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview), obfuscated
// package com.b.a, with its obfuscated names: e(int) submit colour, f(int) cancel colour, a(int)
// wheel text colour, b(int) and c(int) the other colours (unselected text, divider; a
// NumberPicker draws them itself), d(int) text size in sp, g(int) the first wheel's selected
// index, a(String) title, a() build.
package com.b.a.b;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.b.a.f.b;

public class a_2 {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private int submitColor = Color.BLUE;
    private int cancelColor = Color.GRAY;
    private int textColor = Color.BLACK;
    private int outColor = Color.GRAY;
    private int dividerColor = Color.LTGRAY;
    private int textSize = 18;
    private int selected;
    private String title;

    public a_2(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public a_2 e(int color) {
        submitColor = color;
        return this;
    }

    public a_2 f(int color) {
        cancelColor = color;
        return this;
    }

    public a_2 a(int color) {
        textColor = color;
        return this;
    }

    public a_2 b(int color) {
        outColor = color;
        return this;
    }

    public a_2 c(int color) {
        dividerColor = color;
        return this;
    }

    public a_2 d(int sp) {
        textSize = sp;
        return this;
    }

    public a_2 g(int option1) {
        selected = option1;
        return this;
    }

    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    public b a() {
        return new b(context, listener, title, selected, submitColor, cancelColor, textColor, textSize);
    }
}
