/*
 * Forwards JsBridge results to the container's listener, read at call time so a listener set after
 * construction still receives them; results are dropped while no listener is set.
 */
package com.tencent.assistant.oem.superapp.js.component;

import com.tencent.assistant.oem.superapp.jsbridge.ResultCallback;

class JsCallbackForwarder implements ResultCallback {
	final WebViewContainer container;

	JsCallbackForwarder(WebViewContainer container) {
		this.container = container;
	}

	@Override
	public void onResult(boolean success, String result) {
		if (this.container.callback != null)
			this.container.callback.onResult(success, result);
	}
}
