/*
 * Wraps the client's agent-data injection for the given WebView in a Runnable, so that step can be
 * posted to run later.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.webkit.WebView;

class PageFinishedTask implements Runnable {
	final TxWebViewClient client;
	final WebView view;

	PageFinishedTask(TxWebViewClient client, WebView view) {
		this.client = client;
		this.view = view;
	}

	@Override
	public void run() {
		this.client.injectAgentData(this.view);
	}
}
