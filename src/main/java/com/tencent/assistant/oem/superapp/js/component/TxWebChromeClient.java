/*
 * Minimal chrome client that TxWebView installs below API 14. It forwards title and progress
 * events to the listener, skipping them when the listener is null, and offers the same
 * getUploadMessage and clearUploadMessage pair as FullscreenableChromeClient, so TxWebView can
 * treat the two alike.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TxWebChromeClient extends WebChromeClient{

	protected TxWebView.WebChromeClientListener listener = null;
	private ValueCallback<Uri> uploadMessage; 
	public static final int FILECHOOSER_RESULTCODE = 100;
	
	public TxWebChromeClient(final TxWebView.WebChromeClientListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (listener != null)
			listener.onReceivedTitle(view, title);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (listener != null)
			listener.onProgressChanged(view, newProgress);
	}
	
	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void clearUploadMessage() {
		uploadMessage = null;
	}
}
