/*
 * Displays the URL passed in the intent in a WebView through WebViewHelper, and finishes at once
 * when the URL is empty. An explicit title extra takes precedence over the page's own title. The
 * title-bar back and the hardware back key both step back through web history before leaving.
 * Pause and resume are forwarded to the WebView.
 */
package com.ellelor.findme.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.web.WebViewHelper.EmptyWebCallback;
import com.ellelor.findme.ui.web.WebViewHelper;

public class WebViewActivity extends TitleActivity {
    private WebView webView;
    private WebViewHelper webHelper;

    private String url;
    private String title;

    /**
     * Called when the page reports a title. It shows that title only when no title extra was
     * supplied.
     */
    private EmptyWebCallback titleListener = new EmptyWebCallback() {
        @Override
        public void onReceivedTitle(String pageTitle) {
            if (TextUtils.isEmpty(title)) {
                setTitle(pageTitle);
            }else{
                setTitle(title);
            }
        }
    };

    /**
     * 启动WEB页面
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_url", url);

        context.startActivity(intent);
    }

    public static void startWithTitle(Context context, String url,String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_title", title);
        context.startActivity(intent);
    }

    @Override
    public void onBack() {
        // The title-bar back steps through web history first and leaves the screen only when there
        // is none.
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView);
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");
        setTitle(title);

        // A missing or empty URL closes the screen before any helper is created.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webHelper = new WebViewHelper(this, webView, url).setCallback(titleListener);
        webHelper.loadUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key with the same history-first rule as onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers is process-wide for WebViews. It is undone by resumeTimers in onResume,
        // which runs in the reverse order.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

}
