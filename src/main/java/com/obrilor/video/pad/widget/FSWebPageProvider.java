package com.obrilor.video.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page in the given WebView and tells its listener when a page starts, when the page
 * moves to another URL (that URL loads in the same view) and when a page has finished.
 */
public class FSWebPageProvider {

	private String mUrl;
	private WebView mWebView;
	private FSWebPageProviderListener mListener;

	@SuppressLint("SetJavaScriptEnabled")
	public FSWebPageProvider(Context context, String url, WebView webView) {
		mUrl = url;
		mWebView = webView;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mListener != null) {
					mListener.onUrlLoading(url);
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mListener != null) {
					mListener.onPageStarted();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mListener != null) {
					mListener.onPageFinished();
				}
			}
		});
	}

	public void setListener(FSWebPageProviderListener listener) {
		mListener = listener;
	}

	public void showWebPage() {
		mWebView.loadUrl(mUrl);
	}

	public interface FSWebPageProviderListener {
		void onPageStarted();

		void onUrlLoading(String url);

		void onPageFinished();
	}
}
