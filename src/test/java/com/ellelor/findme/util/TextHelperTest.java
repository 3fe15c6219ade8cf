/*
 * Checks TextHelper.isEmail on a full address, an address without a top-level domain, an empty
 * string and null. It also checks the text that buildCopyableSpan builds, the range of its span
 * and what a click puts on the clipboard.
 */
package com.ellelor.findme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextHelperTest {

    @Test
    public void acceptsOnlyWellFormedEmails() {
        assertTrue(TextHelper.isEmail("li.ming@example.com"));
        assertFalse(TextHelper.isEmail("li.ming@example"));
        assertFalse(TextHelper.isEmail(""));
        assertFalse(TextHelper.isEmail(null));
    }

    @Test
    public void copyableSpanJoinsPartsAndCopiesTheIdOnClick() {
        Context context = RuntimeEnvironment.getApplication();
        // The span text includes this string resource, so the expected end below is derived from
        // its length rather than fixed.
        String hint = context.getString(com.ellelor.findme.R.string.special_kefu_copy);

        SpannableString text = TextHelper.buildCopyableSpan(context, "客服：", "，欢迎咨询", "kf123");
        assertEquals("客服：kf123" + hint + "，欢迎咨询", text.toString());

        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // "客服：" is 3 characters, so the span starts at 3. It covers "kf123" (5) and the hint, so
        // it ends at 3 + 5 + hint length = 8 + hint.length().
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(8 + hint.length(), text.getSpanEnd(spans[0]));

        // onClick is given a throwaway TextView; the id is then read from the system clipboard's
        // primary clip.
        spans[0].onClick(new TextView(context));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kf123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
