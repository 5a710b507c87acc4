/*
 * A WebView that sets itself up as a JsBridge host. initSetting fills in user agent, storage,
 * cache, zoom and hardware mode from an optional ExtraSettings. It then installs a chrome client
 * chosen by API level and a TxWebViewClient bound to the same bridge. initSetting must run first,
 * because getUploadMessage and clearUploadMessage call methods on chromeClient, which stays null
 * until then. Calls that exist only on some API levels go through reflection, and their failures
 * are swallowed or printed.
 */
package com.tencent.assistant.oem.superapp.js.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.tencent.assistant.util.DeviceInfo2;
import com.tencent.assistant.util.FileUtils;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.oem.superapp.jsbridge.JsBridge;
import com.tencent.assistant.oem.superapp.utils.TouchCompat;
import com.tencent.assistant.oem.superapp.utils.WebViewHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TxWebView extends WebView {

    @SuppressLint("NewApi") 
    public TxWebView(Context context, AttributeSet attrs) {
        // Color 0 is fully transparent, so whatever lies behind the view shows through until the
        // page draws.
        super(context, attrs);
        this.context = context;
        	// Removes the searchBoxJavaBridge_ interface at construction;
        	// FullscreenableChromeClient removes it again on every title.
        	removeSearchBoxInterface();
            this.setBackgroundColor(0);
    }

    public TxWebView(Context context) {
        this(context, null);
    }

    private Context context;
    private JsBridge jsBridge;
    private WebChromeClientListener chromeClientListener;
    private WebChromeClient chromeClient;
    /**
     * Appended to the default user agent when ExtraSettings supplies no userAgent of its own.
     */
    private String userAgentSuffix = "/qqdownloader/2";
    
    public static final String PARAMS_PRE_ACTIVITY_TAG_NAME = "preActivityTagName";
    private static final int sdkVersion = TouchCompat.getSdkVersion();
    /**
     * Models for which isZoomAllowed returns false; they are compared with Build.MODEL by exact
     * string match.
     */
    private static ArrayList<String> excludedModels = new ArrayList<String>();
    private static ArrayList<String> excludedSamsungModels;
    
    static {
    	excludedModels.add("MT870");
    	excludedModels.add("XT910");
    	excludedModels.add("XT928");
    	excludedModels.add("MT917");
    	excludedModels.add("Lenovo A60");
    	excludedSamsungModels = new ArrayList<String>();
    	excludedSamsungModels.add("GT-N7100");
    	excludedSamsungModels.add("GT-N7102");
    	excludedSamsungModels.add("GT-N7105");
    	excludedSamsungModels.add("GT-N7108");
    	excludedSamsungModels.add("GT-N7108D");
    	excludedSamsungModels.add("GT-N7109");
    }
    
    private void removeSearchBoxInterface() {
    	//remove android.webkit.searchBoxJavaBridge_
        try {
            Method mRemoveJavascriptInterface = this.getClass().getMethod("removeJavascriptInterface", new Class[] { String.class });
            if(mRemoveJavascriptInterface != null)
            	mRemoveJavascriptInterface.invoke(this, new Object [] {"searchBoxJavaBridge_"});
        } catch (Exception e) {
        }        
    }
    
    /**
     * Options read by initSetting. With null, the default suffix is used, zoom controls and cache
     * mode keep the WebView defaults, and the hardware mode is not changed.
     */
    public static class ExtraSettings {
		public String userAgent;
    	public int shouldHardwareAccelerate = 0;
    	public int cacheMode = WebSettings.LOAD_DEFAULT;
    	public boolean shouldSupportZoom = false;
    }

	@SuppressLint("SetJavaScriptEnabled")
	public void initSetting(JsBridge bridge, WebChromeClientListener l, ExtraSettings extraSettings) {
		this.jsBridge = bridge;
		this.chromeClientListener = l;
		this.requestFocus();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setScrollbarFadingEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	
		final WebSettings webSettings = this.getSettings();
			// Read from a new WebView rather than this one, so the suffix is added to the stock
			// string and not to a value set by an earlier initSetting call.
			String defaultUserAgent = new WebView(context).getSettings().getUserAgentString();
			if(extraSettings != null && !TextUtils.isEmpty(extraSettings.userAgent))
				webSettings.setUserAgentString(defaultUserAgent + extraSettings.userAgent);
			else
				webSettings.setUserAgentString(defaultUserAgent+ userAgentSuffix);
		
		if (extraSettings != null)
			webSettings.setBuiltInZoomControls(extraSettings.shouldSupportZoom);
		webSettings.setJavaScriptEnabled(true);
		if (extraSettings != null)
			webSettings.setCacheMode(extraSettings.cacheMode);
		webSettings.setSavePassword(false);
		// setPluginState is called only on API 8 through 17.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		
		// App cache, databases and geolocation data all use the same app data directory.
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(FileUtils.getAppDataDir());
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(FileUtils.getAppDataDir());
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(FileUtils.getAppDataDir());
		// A null ExtraSettings gives mode 0, for which applyHardwareMode does nothing.
		applyHardwareMode(extraSettings == null ? 0 : extraSettings.shouldHardwareAccelerate);
		// On vivo devices and the excluded models, none of the overview-mode or zoom-control steps
		// below run.
		if (isZoomAllowed()) {
			if (sdkVersion >= 7) {
				try {
					Method setLoadWithOverviewMode = webSettings.getClass().getMethod("setLoadWithOverviewMode", boolean.class);
					if (setLoadWithOverviewMode != null) {
						setLoadWithOverviewMode.invoke(webSettings, true);
					}
				} catch (Exception e) {
				}
			}

			// Hides the zoom buttons. Below API 11 it replaces WebView's private
			// mZoomButtonsController with one whose controls are GONE; from API 11 on it calls
			// setDisplayZoomControls(false).
			if (DeviceInfo2.isSuperAppCapable) {
				if (sdkVersion < 11) {
					try {
						Field ZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");
						ZoomButtonsController.setAccessible(true);
						ZoomButtonsController zbc = new ZoomButtonsController(this);
						zbc.getZoomControls().setVisibility(View.GONE);
						ZoomButtonsController.set(this, zbc);
					} catch (Exception e) {
					}
				} else {
					try {
						Method setDisplayZoomControls = webSettings.getClass().getMethod("setDisplayZoomControls", boolean.class);
						if (setDisplayZoomControls != null) {
							setDisplayZoomControls.invoke(webSettings, false);
						}
					} catch(Exception e) {
					}
				}
			}
		}

		// Runs after jsBridge and chromeClientListener are assigned above, because both clients
		// are built from them.
		applyWebClient(extraSettings);
		WebViewHelper.init();
	}

	/**
	 * Teardown the host calls itself; after destroy the view cannot be used again. Only the last
	 * four calls are inside the try, and their exceptions are printed.
	 */
	public void onNewDetachedFromWindow() {
		this.setDownloadListener(null);
		this.removeAllViews();
		try{
			this.setVisibility(View.GONE);
			this.stopLoading();
			this.clearHistory();
			this.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * disablePlatformNotifications is static, hence invoke(null). Any failure, including the
	 * method being absent, is printed, and onPause is still called afterwards.
	 */
	public void onNewPause() {
		try {
			Method disablePlatformNotifications = WebView.class.getMethod("disablePlatformNotifications");
			if (disablePlatformNotifications != null) {
				disablePlatformNotifications.invoke(null);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		invokeWebViewMethod("onPause");
	}

	/**
	 * Mirror of onNewPause: enables platform notifications, ignoring failures, then calls
	 * onResume.
	 */
	public void onNewResume() {
		try {
			Method enablePlatformNotifications = WebView.class.getMethod("enablePlatformNotifications");
			if (enablePlatformNotifications != null) {
				enablePlatformNotifications.invoke(null);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		invokeWebViewMethod("onResume");
	}

	/**
	 * Calls a public no-argument WebView method by name on this view. A missing method or a failed
	 * invocation is ignored without output.
	 */
	private void invokeWebViewMethod(String name) {
		try {
			Method method = WebView.class.getMethod(name);
			if (method != null) {
				method.invoke(this);
			}
		} catch (NoSuchMethodException
				| IllegalAccessException | InvocationTargetException e) {
		}
	}

	private void applyWebClient(ExtraSettings settings) {
		// Below API 14 the client has no custom-view support; from 14 on, fullscreen custom views
		// are handled. Both clients receive the listener stored by initSetting.
		if (sdkVersion < 14) {
			chromeClient = new TxWebChromeClient(chromeClientListener);
		} else {
			chromeClient = new FullscreenableChromeClient(chromeClientListener);
		}
        setWebChromeClient(chromeClient);
        setWebViewClient(new TxWebViewClient(context, jsBridge));
	}

	/**
	 * Anything that is not a TxWebChromeClient is cast to FullscreenableChromeClient, the only
	 * other type applyWebClient installs.
	 */
	public ValueCallback<Uri> getUploadMessage() {
		return 	(chromeClient instanceof TxWebChromeClient) ?
				((TxWebChromeClient)chromeClient).getUploadMessage() :
				((FullscreenableChromeClient)chromeClient).getUploadMessage();
	}
	
	public void clearUploadMessage() {
		if(chromeClient instanceof TxWebChromeClient)
			((TxWebChromeClient)chromeClient).clearUploadMessage();
		else
			((FullscreenableChromeClient)chromeClient).clearUploadMessage();
	}

	public interface WebViewClientListener {
		public void onPageStarted();
		public void onPageFinished();
		public void onReceivedError();
		public int getActivityPageId();
	}

	/**
	 * FullscreenableChromeClient calls getActivity once, in its constructor; custom views are then
	 * added to that Activity's decor view, so it must be the Activity that hosts this view.
	 */
	public interface WebChromeClientListener {
		public Activity getActivity();
		public void onReceivedTitle(WebView view, String title);
		public void onProgressChanged(WebView view, int newProgress);
	}
	
    /**
     * Calls View.setLayerType with a null Paint through reflection on API 11 and up; a null view
     * or an older API does nothing.
     */
    public void setLayerType(View webView, int layerType) {
    	if (webView != null && Build.VERSION.SDK_INT > 10) {
    		try {
    			Method method = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
    			if (method != null)
    				method.invoke(webView, layerType, null);
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Only logs, so mode 1 leaves the layer type unchanged.
     */
    public void openHardware() {
		Logger.i("TxWebView", "openHardware");
    }
    
    public void closeHardWare(){
		Logger.i("TxWebView", "closeHardWare");
        // A software layer turns off hardware drawing for this view only.
        setLayerType(this, View.LAYER_TYPE_SOFTWARE);
    }

	private boolean isZoomAllowed() {
		String model = Build.MODEL;
		// vivo is matched as a substring and the list by exact name; for example, model XT910 is
		// excluded but XT910S is not.
		return !(model.contains("vivo") || excludedModels.contains(model));
	}

	/**
	 * Mode 1 only logs through openHardware, and mode 2 switches to a software layer; 0, negative
	 * and any other values do nothing.
	 */
	private void applyHardwareMode(int mode) {
		if (mode > 0) {
			if (mode == 1) {
				openHardware();
			} else if (mode == 2) {
				closeHardWare();
			}
		}
	}

}
