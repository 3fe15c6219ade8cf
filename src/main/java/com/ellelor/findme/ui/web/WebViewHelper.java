/*
 * Configures a WebView for the app's web pages and forwards page events to an optional
 * WebCallback. The constructor applies every setting at once: JavaScript and DOM storage on,
 * caching off, a user agent extended with a brand tag and an app tag, the two client objects and a
 * JsBridge. Callers may then set a callback and call loadUrl. Links on the starting URL's host
 * load in place, while others go to an external activity.
 */
package com.ellelor.findme.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {

	private Context context;
	private WebView webView;
	private String url;
	private WebCallback callback;

	public WebViewHelper(Context context, WebView webView, String url) {
		this.context = context;
		this.webView = webView;
		this.url = url;
		// Field initializers run before this constructor body, so webViewClient and
		// webChromeClient already exist when setupWebView installs them.
		setupWebView();
	}

	private void setupWebView() {
		webView.requestFocus();
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// The user agent becomes the default string followed by the brand tag and then the app
		// tag.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
				+ getBrandTag()
				+ getAppUserAgent());
		// No cache mode together with clearCache below means pages are always fetched fresh.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= 21) {
			// Mixed content mode is only set on API 21 and above, where the setting exists.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		webView.addJavascriptInterface(new JsBridge(context), "findU");
		webView.clearCache(true);
	}

	/**
	 * The lowercased brand is checked in order and the first match wins, so any brand containing
	 * "mi" that missed the first check gets the second tag; an unmatched brand gets "#default#".
	 */
	private String getBrandTag() {
		String brandTag = "#default#";
		if (Build.BRAND.toLowerCase().contains("huawei")) {
			brandTag = "#huawei#";
		} else if (Build.BRAND.toLowerCase().contains("mi")) {
			brandTag = "#xiaomi#";
		} else if (Build.BRAND.toLowerCase().contains("oppo")) {
			brandTag = "#oppo#";
		} else if (Build.BRAND.toLowerCase().contains("vivo")) {
			brandTag = "#vivo#";
		}
		return brandTag;
	}

	private String getAppUserAgent() {
		return "#fornet:com.ellelor.findme/1.0.0#";
	}

	public WebViewHelper setCallback(WebCallback callback) {
		this.callback = callback;
		return this;
	}

	public void loadUrl() {
		// A null or empty URL leaves the WebView untouched.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Each handler reads callback at event time, so a callback set after construction still gets
	 * events.
	 */
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			if (callback != null) {
				callback.onPageStarted();
			}
		}

		@Override
		public void onPageFinished(WebView webView, String s) {
			if (callback != null) {
				callback.onPageFinished();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String s) {
			// Hosts are compared without case: the same host loads in this WebView, while other
			// hosts, including URLs with no host, open through ACTION_VIEW, and a missing handler
			// only prints the stack trace. Returning true stops the WebView from navigating by
			// itself.
			String originHost = Uri.parse(url).getHost();
			if (originHost != null && originHost.equalsIgnoreCase(Uri.parse(s).getHost())) {
				webView.loadUrl(s);
			} else {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (callback != null) {
				callback.onProgressChanged(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if(callback != null) {
				callback.onReceivedTitle(title);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			if(callback != null) {
				callback.onReceivedIcon(icon);
			}
		}
	};

	public interface WebCallback {
		void onPageStarted();
		void onPageFinished();
		void onReceivedTitle(String title);
		void onReceivedIcon(Bitmap icon);
		void onProgressChanged(int newProgress);
	}

	/**
	 * Every method is a no-op, so subclasses override only the events they need.
	 */
	public static class EmptyWebCallback implements WebCallback {

		@Override
		public void onPageStarted() {

		}

		@Override
		public void onPageFinished() {

		}

		@Override
		public void onReceivedTitle(String title) {

		}

		@Override
		public void onReceivedIcon(Bitmap icon) {

		}

		@Override
		public void onProgressChanged(int newProgress) {

		}
	}
}
