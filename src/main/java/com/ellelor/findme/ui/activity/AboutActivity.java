/*
 * Shows the about screen with a translated title and a fixed version label, and a long press on
 * the logo shows a fixed text in a toast.
 */
package com.ellelor.findme.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.util.ToastUtils;

public class AboutActivity extends TitleActivity {
    /**
     * Returning true consumes the long press, so no ordinary click is delivered after it.
     */
    private boolean onRightLayoutClick(View view) {
        ToastUtils.showMessage(this, "Yinyongbao-1001");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getString(R.string.about));

        ((TextView) findViewById(R.id.about_version_txt)).setText("V1.0.0.766");
        findViewById(R.id.logo_img).setOnLongClickListener(v -> onRightLayoutClick(v));
    }
}
