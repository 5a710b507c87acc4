/*
 * Routes a WebView's chrome events to a WebChromeClientListener and its Activity. Progress and
 * title events go straight to the listener. Geolocation and file-chooser requests go ahead only
 * when JsApiPermission grants access to the URL recorded in onReceivedTitle, so currentUrl is
 * state shared by those checks and is null until the first title arrives. HTML5 custom views are
 * laid over the window's decor view. onShowCustomView stores the view, container, callback and
 * previous orientation, and onHideCustomView uses them to undo it, so the two must pair up.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.assistant.oem.superapp.jsbridge.JsApiPermission;
import com.tencent.assistant.oem.superapp.utils.TouchCompat;

import java.lang.reflect.Method;

public class FullscreenableChromeClient extends WebChromeClient {

	/**
	 * Shared by both onShowCustomView overloads, both for the custom view inside its container and
	 * for the container inside the decor view, so both fill the window.
	 */
	private static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Non-null exactly while a custom view is shown. The show methods refuse a second view, and
	 * onHideCustomView returns early when this is null.
	 */
	private View customView;

	private FrameLayout customViewContainer;
	private CustomViewCallback customViewCallback;
	protected Activity activity = null;
	/**
	 * Orientation the Activity had requested before the custom view appeared; onHideCustomView
	 * puts it back.
	 */
	private int savedOrientation;
	private FrameLayout rootLayout;
	private String currentUrl;
	protected TxWebView.WebChromeClientListener listener = null;
    /**
     * Callback of the last file-chooser request that passed the permission check. The host reads
     * it through getUploadMessage and empties it with clearUploadMessage.
     */
    private ValueCallback<Uri> uploadMessage;
    
	/**
	 * The Activity is taken from the listener once, here, so the listener must be non-null even
	 * though the callbacks below check it for null.
	 */
	public FullscreenableChromeClient(final TxWebView.WebChromeClientListener listener) {
		this.listener = listener;
		this.activity = listener.getActivity();
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (listener != null)
			listener.onProgressChanged(view, newProgress);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// Grants the prompt only if the URL last seen in onReceivedTitle has API access. The final
		// false asks the WebView not to retain the decision.
		boolean allow = JsApiPermission.getInstance().hasAccess(currentUrl);
		callback.invoke(origin, allow, false);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// This URL is the one every permission check in this class uses.
		if (view != null)
			currentUrl = view.getUrl();
		if (listener != null)
			listener.onReceivedTitle(view, title);
		if (view != null) {
			// After each title, the interface named searchBoxJavaBridge_ is removed. The method is
			// looked up by reflection, so a WebView without removeJavascriptInterface only prints
			// the exception.
			try {
				Method method = view.getClass().getMethod(
						"removeJavascriptInterface", String.class);
				if (method != null){
					method.invoke(view, "searchBoxJavaBridge_");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Acts only for URLs with API access; otherwise uploadMessage keeps its old value and this
     * class does not invoke uploadMsg. The chooser asks for any openable file with request code 0,
     * and the result arrives in the Activity.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    	if (JsApiPermission.getInstance().hasAccess(currentUrl)) {
        	try {
        		uploadMessage = uploadMsg;
        	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        	    i.addCategory(Intent.CATEGORY_OPENABLE);  
        	    i.setType("*/*");  
        	    this.activity.startActivityForResult(
        	    		Intent.createChooser(i,"完成操作需要使用"), 
        	    		0);  
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    }
    
    public ValueCallback<Uri> getUploadMessage() {
    	return uploadMessage;
    }
    
    public void clearUploadMessage() {
    	uploadMessage = null;
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
    	if (JsApiPermission.getInstance().hasAccess(currentUrl)) {
        	try {
        		uploadMessage = uploadMsg;
        	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        	    i.addCategory(Intent.CATEGORY_OPENABLE);  
        	    i.setType("*/*");  
        	    this.activity.startActivityForResult(
        	    		Intent.createChooser(i, "完成操作需要使用"), 
        	    		0);  
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    }

    /**
     * Behaves like the one-argument form; neither acceptType nor capture is read.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    	if (JsApiPermission.getInstance().hasAccess(currentUrl)) {
        	try {
        		uploadMessage = uploadMsg;
        	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        	    i.addCategory(Intent.CATEGORY_OPENABLE);  
        	    i.setType("*/*");  
        	    this.activity.startActivityForResult(
        	    		Intent.createChooser(i,"完成操作需要使用"), 
        	    		0);  
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    }

	@TargetApi(14)
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// The runtime check backs the annotation: below API 14 the call does nothing and the
		// callback is not invoked.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			// A request that arrives while a view is already shown is dismissed at once through
			// its own callback, leaving the first view in place.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			savedOrientation = activity.getRequestedOrientation();
			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			// The black container consumes touches the custom view does not handle, so they do not
			// reach the page beneath it in the decor view.
			customViewContainer = new TouchBlockingLayout(activity);
			customViewContainer.addView(view, fullscreenLayoutParams);
			decor.addView(customViewContainer, fullscreenLayoutParams);
			customView = view;
			setFullscreen(true);
			customViewCallback = callback;
		}
	}

	@TargetApi(14)
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			savedOrientation = activity.getRequestedOrientation();
			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			customViewContainer = new TouchBlockingLayout(activity);
			customViewContainer.addView(view, fullscreenLayoutParams);
			decor.addView(customViewContainer, fullscreenLayoutParams);
			customView = view;
			setFullscreen(true);
			customViewCallback = callback;
			activity.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * Undoes onShowCustomView in reverse order. It leaves fullscreen, detaches the container,
	 * clears the state, tells the WebView the view is gone and restores the saved orientation.
	 */
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}

		// Must run before customView is cleared, because setFullscreen(false) resets system UI
		// flags on customView only while it is non-null.
		setFullscreen(false);
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		decor.removeView(customViewContainer);
		customViewContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		activity.setRequestedOrientation(savedOrientation);
	}

	/**
	 * Sets or clears only FLAG_FULLSCREEN in the window attributes and leaves other flags as they
	 * are. Clearing also resets system UI visibility on the custom view, or on rootLayout when
	 * there is none.
	 */
	private void setFullscreen(boolean enabled) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
			if (customView != null) {
				resetSystemUiVisibility(customView);
			} else {
				resetSystemUiVisibility(rootLayout);  
			}
		}
		window.setAttributes(winParams);
	}

	/**
	 * Resets the view's system UI visibility flags.
	 */
	private void resetSystemUiVisibility(View view) {
		// On API 14 and up, calls setSystemUiVisibility(0) by reflection, which clears all
		// visibility flags; any failure, including a null view, is ignored.
		if (TouchCompat.getSdkVersion()
				>= 14) { //android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
			try {
				Method setSystemUiVisibility = view.getClass().getMethod("setSystemUiVisibility", int.class);
				setSystemUiVisibility.invoke(view, 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Black full-window backdrop. Every touch that reaches it is consumed, so none pass to views
	 * below it.
	 */
	private static class TouchBlockingLayout extends FrameLayout {
		public TouchBlockingLayout(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			return true; // Block touch events from passing
		}
	}

}
