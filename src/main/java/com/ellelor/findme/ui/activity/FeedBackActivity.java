/*
 * Opens the feedback screen and fills its join text with HTML whose quoted name is drawn in a red
 * font colour.
 */
package com.ellelor.findme.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ellelor.findme.R;

public class FeedBackActivity extends TitleActivity {

    private void onDefaultChosen(){
        ((TextView)findViewById(R.id.join_group_text)).setText(Html.fromHtml("请关注微信公众号<font color='#EA5A5A'>\"示例应用\"</font>"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        setTitle(getString(R.string.feedback));

        onDefaultChosen();
    }
}
