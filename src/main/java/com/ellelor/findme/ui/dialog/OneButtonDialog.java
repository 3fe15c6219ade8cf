/*
 * Plain notice dialog without a window title. The setters fill the title, content and button label
 * and return the dialog for chaining, and the single button only dismisses it.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.ellelor.findme.R;

/**
 * A message with a title and one button that closes it. The content may hold clickable spans.
 */
public class OneButtonDialog extends Dialog {
    private final TextView titleText;
    private final TextView contentText;
    private final TextView buttonText;

    public OneButtonDialog(Context context) {
        super(context);
        // This must come before setContentView, as the platform refuses feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.one_button_dialog);
        titleText = findViewById(R.id.one_button_title);
        contentText = findViewById(R.id.one_button_content);
        // LinkMovementMethod makes ClickableSpans in the content respond to taps; without it, the
        // spans show but do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        buttonText = findViewById(R.id.one_button_btn);
        buttonText.setOnClickListener(v -> dismiss());
    }

    public OneButtonDialog setTitleText(String title) {
        titleText.setText(title);
        return this;
    }

    public OneButtonDialog setContent(CharSequence content) {
        contentText.setText(content);
        return this;
    }

    public OneButtonDialog setButtonText(String text) {
        buttonText.setText(text);
        return this;
    }
}
