/*
 * Drives an injected parsing script in the player's WebView. startParse arms the client with the
 * script, an ad-removal flag and a parse time. While armed, every page start calls the activity's
 * startTimeRecord, and the first loaded resource whose URL has neither ".html" nor ".shtml"
 * disarms it and runs the script followed by parse('true') or parse('false'). The same script text
 * is prefixed to the pauseVideo() and resumeVideo() calls.
 */
package com.obrilor.video.pad.aggregate;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilor.video.logger.FSLogcat;

public class AggregateWebViewClient extends WebViewClient {
    public static final String TAG = "AggregateWebViewClient";
	private static final int PARSE_DELAY = 500;
	private boolean mRemoveAd = false;
    private String mParseJs;
    private WebView mWebView;
    private FSAggregateGlobalConfig.ParseTime mParseTime;
    private AggregateH5PlayerActivity mParentActivity;
	/**
	 * Set by startParse and cleared by reset or when parsing is scheduled, so each startParse
	 * triggers at most one parse.
	 */
	private boolean mStartParse = false;

	public AggregateWebViewClient(AggregateH5PlayerActivity act, WebView web) {
		super();
		
		mParentActivity = act;
		mWebView = web;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
        FSLogcat.i(TAG, String.format("onReceivedError, code: %d, des: %s, url: %s", errorCode, description, failingUrl));
	}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FSLogcat.e(TAG, "redirect url:" + url);
        // Returning false lets the WebView load redirected URLs itself.
        return false;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		FSLogcat.i(TAG, String.format("onPageStarted, url: %s", url));
        
        // While armed, this runs on each page start until the first qualifying resource fires the
        // parse.
        if (mStartParse)
        	mParentActivity.startTimeRecord();
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	FSLogcat.i(TAG, String.format("onPageFinished, url: %s", url));
    }
    
    public void setJsContent(String js) {
    	mParseJs = js;
    }
    
    public void reset() {
    	mStartParse = false;
    }
    
    public void startParse(boolean ad_remove, String js, FSAggregateGlobalConfig.ParseTime time) {
    	mStartParse = true;
    	
    	mRemoveAd = ad_remove;
    	mParseJs = js;
    	mParseTime = time;
    }
    
    public void pauseVideoByJs() {
    	// No call is made until a script has been set by setJsContent or startParse.
    	if (mWebView == null || TextUtils.isEmpty(mParseJs)) {
    		return;
    	}
    	
    	// The script and the call go in one javascript: URL, so the script runs again before
    	// pauseVideo() each time.
    	mWebView.loadUrl("javascript:" + mParseJs + "; pauseVideo();");
    }
    
    public void resumeVideoByJs() {
    	if (mWebView == null || TextUtils.isEmpty(mParseJs)) {
    		return;
    	}
    	
    	mWebView.loadUrl("javascript:" + mParseJs + "; resumeVideo();");
    }
    
	/**
	 * delay is in milliseconds and the runnable runs on the WebView's UI thread. The only caller
	 * passes 0, which just queues it behind pending messages.
	 */
	private void doParse(int delay) {
		mWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				FSLogcat.i(TAG, "start parse");
				
				// For example, with mRemoveAd true the loaded URL is "javascript:" plus the script
				// plus "; parse('true');".
				String tmp = (mRemoveAd ? "; parse('true');" : "; parse('false');");
		        try {
		        	mWebView.loadUrl("javascript:" + mParseJs + tmp);
		        } catch (Exception e) {
		            FSLogcat.e(TAG, e.getMessage());
		        }
			}
		}, delay);
		
	}

    @Override
    public void onLoadResource(WebView view, String url) {
		FSLogcat.i(TAG, String.format("onLoadResource, url: %s", url));
        
        // Parse on the first loaded resource that is not a page itself
        if (mStartParse && !url.contains(".html") && !url.contains(".shtml")) {
			// Clearing this before scheduling stops later resources from scheduling the parse
			// again.
			mStartParse = false;
			doParse(0);
		}
	}
}
