/*
 * Adapts a WebViewContainer to the TxWebView chrome-client callback by handing out the container's
 * activity, while progress and title events are ignored.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.app.Activity;
import android.webkit.WebView;

class ContainerChromeClientListener implements
		TxWebView.WebChromeClientListener {
	final WebViewContainer container;

	ContainerChromeClientListener(WebViewContainer container) {
		this.container = container;
	}

	@Override
	public Activity getActivity() {
		// Reads the container's field on every call, so it returns whatever activity the container
		// holds at that moment.
		return this.container.activity;
	}

	/**
	 * 网页加载进度变化，此处不做处理
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}

	/**
	 * 收到网页标题，此处不做处理
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {

	}
}
