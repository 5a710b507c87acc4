/*
 * A WebView subclass with no added behavior; its three constructors pass their arguments straight
 * to WebView, so it works from code or layout XML.
 */
package com.obrilor.video.pad.aggregate;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 聚合播放界面的WebView
 * **/
public class AggregateWebView extends WebView {

	public AggregateWebView(Context context) {
		super(context);
	}

	public AggregateWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AggregateWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
