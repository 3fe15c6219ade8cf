// Stand-in for the NetEase NIM UIKit (not served here): puts message text with its emoji into a TextView; the stand-in has no emoji images, so the text shows as it is.
package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.widget.TextView;

public class MoonUtil {
    public static void identifyFaceExpressionAndTags(Context context, TextView textView, String value, int align, float scale) {
        textView.setText(value == null ? "" : value);
    }
}
