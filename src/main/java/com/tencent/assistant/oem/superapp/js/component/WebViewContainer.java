/*
 * Builds and owns a TxWebView wired to a JsBridge for a host activity, and relays bridge results
 * to a listener the caller may set at any time. The web view is created from the SDK context,
 * while the bridge and the chrome listener receive the activity. The constructor order matters:
 * the web view must exist before the bridge is built around it, and the user agent must be final
 * before initSettings copies it into the extra settings, after which over-scroll glow is turned
 * off.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.app.Activity;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.oem.superapp.jsbridge.JsBridge;
import com.tencent.assistant.oem.superapp.jsbridge.ResultCallback;
import com.tencent.assistant.oem.superapp.jsbridge.ResultListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewContainer {
	/**
	 * Package-visible so ContainerChromeClientListener can return it.
	 */
	Activity activity;
	private TxWebView webView;
	private JsBridge jsBridge;

	/**
	 * Read by JsCallbackForwarder on each bridge result; while it is null, results are dropped.
	 */
	ResultListener callback;
	/**
	 * 设置给WebView的userAgent
	 */
	private String userAgent = "/superappsdk/2";
	/**
	 * 硬件加速，0为false，1为true，默认0
	 */
	private int hardwareAccelerate = 0;

	/**
	 * Created in the field initializer, so it already exists when the constructor passes it to
	 * JsBridge.
	 */
	private ResultCallback jsCallback = new JsCallbackForwarder(this);

	public WebViewContainer(Activity act) {
		this.activity = act;
		webView = new TxWebView(SdkContext.getInstance().getContext2());
		this.jsBridge = new JsBridge(act, jsCallback, webView);

		initUserAgent();
		initSettings();
	}


	public void setWebViewCallback(ResultListener callback) {
		this.callback = callback;
	}

	public TxWebView getWebView() {
		return webView;
	}

	public JsBridge getJsBridge() {
		return jsBridge;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * 设置userAgent
	 */
	private void initUserAgent() {
		// Replaces the field default; this is the value initSettings passes to the web view.
		this.userAgent = "/superappsdk/2 /vendor/OEM-SUPPERAPP";
	}

	private void initSettings() {
		TxWebView.ExtraSettings settings = new TxWebView.ExtraSettings();
		settings.userAgent = this.userAgent;
		settings.shouldHardwareAccelerate = this.hardwareAccelerate;
		ContainerChromeClientListener chromeClientListener = new ContainerChromeClientListener(
				this);
		webView.initSetting(jsBridge, chromeClientListener, settings);

		disableOverScroll();
	}

	/**
	 * 滚动到头的时候不显示边界效果：通过反射调用 setOverScrollMode(2)，即 OVER_SCROLL_NEVER
	 */
	private void disableOverScroll() {
		try {
			Method m = webView.getClass().getMethod("setOverScrollMode",
					int.class);
			// Failures are only logged, so construction still completes, just without the
			// over-scroll setting.
			m.invoke(webView, 2);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
