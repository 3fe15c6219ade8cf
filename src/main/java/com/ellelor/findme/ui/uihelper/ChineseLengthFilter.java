/*
 * Limits text input by a weighted length: each char from U+4E00 to U+9FA5 counts twice and every
 * other char counts once. filter() weighs the text that would remain plus the incoming text. It
 * then accepts the insertion whole, or rejects it whole and shows a toast.
 */
package com.ellelor.findme.ui.uihelper;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.ellelor.findme.R;
import com.ellelor.findme.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseLengthFilter implements InputFilter {

    private Context context;
    private int maxLength;

    public ChineseLengthFilter(Context context, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }

    /**
     * Returns the number of chars in that range. The pattern has no groups, so groupCount() is 0
     * and the inner loop adds exactly one per match.
     */
    private int countChineseChars(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                count++;
            }
        }
        return count;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the current text with the range being replaced (dstart to dend) cut out, so
        // replacing a selection is weighed without the chars it removes.
        String inputString = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
        int destCnCount = countChineseChars(inputString);
        int destChCount = inputString.length();
        String sourceStr = source.toString();
        int sourceCnCount = countChineseChars(sourceStr);
        int sourceChCount = sourceStr.length();
        // Each Chinese char adds its length once and its count once, giving the double weight.
        // Example with maxLength 10: a kept "ab你" weighs 4 and a pasted "好好好" weighs 6, so the
        // total of 10 passes; a fourth 好 makes 12 and the paste is dropped.
        int sum = destChCount + destCnCount + sourceChCount + sourceCnCount;
        if (sum > maxLength) {
            ToastUtils.showToast(context, context.getString(R.string.max_length_limit_hint));
            // Returning an empty string drops the whole source rather than truncating it to fit.
            return "";
        }
        return source;
    }
}
