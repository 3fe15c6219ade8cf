/*
 * Builds a SpannableString of prefix, copyable value, copy label and suffix, in which tapping the
 * value or label copies the value to the clipboard and shows a toast. Also checks email format
 * with a regex.
 */
package com.ellelor.findme.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ellelor.findme.R;

public class TextHelper {

    public static SpannableString buildCopyableSpan(final Context context, final String preTxtMsg,
                                                    final String postTxtMsg, final String copyTxtMsg){

        final String copyTxt = context.getString(R.string.special_kefu_copy);
        // Every span below is placed by summed lengths in this order. With prefix "Tel " (4),
        // value "123" (3) and a label of length L, the ranges are [0,4), [4,7) and [7,7+L), and
        // the suffix starts at 7+L.
        String allTxt = preTxtMsg + copyTxtMsg + copyTxt;
        String tempTxt = postTxtMsg;
        // A null or empty suffix becomes "", so it adds nothing to the text and the last colour
        // span is skipped.
        if(TextUtils.isEmpty(tempTxt)){
            tempTxt = "";
        }
        allTxt += tempTxt;

        // 复制客服号码到剪贴板
        SpannableString str = new SpannableString(allTxt);
        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.mq_color_444444));
        str.setSpan(span1, 0, preTxtMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.mq_main_color));
        str.setSpan(span, preTxtMsg.length(), preTxtMsg.length() + copyTxtMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan span2 = new ForegroundColorSpan(context.getResources().getColor(R.color.mq_main_color));
        str.setSpan(span2, preTxtMsg.length() + copyTxtMsg.length(), preTxtMsg.length() + copyTxtMsg.length()+ copyTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 复制文本及复制提示可点击
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // An empty value skips the clipboard, but the copied toast shows either way.
                if (!TextUtils.isEmpty(copyTxtMsg)) {
                    ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText(null, copyTxtMsg);
                    manager.setPrimaryClip(data);
                }
                ToastUtils.showMessage(context, context.getString(R.string.already_copy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, preTxtMsg.length(), preTxtMsg.length() + copyTxtMsg.length() + copyTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (TextUtils.isEmpty(tempTxt)){ return str;}

        str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mq_color_444444)),
                preTxtMsg.length() + copyTxtMsg.length() + copyTxt.length(), preTxtMsg.length() + copyTxtMsg.length() + copyTxt.length() + postTxtMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    /**
     * 验证邮箱是否正确
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(strEmail)) {
            return false;
        }
        return strEmail.matches(strPattern);
    }
}
