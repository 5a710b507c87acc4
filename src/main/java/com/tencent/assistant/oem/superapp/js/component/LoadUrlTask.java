/*
 * Loads a URL into a WebView when run; an empty URL or a null view does nothing, and any exception
 * from the load is swallowed.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.text.TextUtils;
import android.webkit.WebView;

class LoadUrlTask implements Runnable {
	final TxWebViewClient client;
	final String url;
	final WebView view;

	LoadUrlTask(TxWebViewClient client, String url, WebView view) {
		this.client = client;
		this.url = url;
		this.view = view;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(this.url))
			try {
				if (this.view != null)
					this.view.loadUrl(this.url);
			} catch (Exception localException) {
			}
	}
}
