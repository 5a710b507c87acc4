package com.tencent.assistant.oem.superapp.js.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.net.NetworkInfo2;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.net.NetworkType;
import com.tencent.assistant.util.DeviceInfo2;
import com.tencent.assistant.util.FileUtils;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.MainThreadHandler;
import com.tencent.assistant.util.TaskExecutor;
import com.tencent.assistant.oem.superapp.jsbridge.JsBridge;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SDKInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class TxWebViewClient extends WebViewClient {
	private JsBridge jsBridge;

	public TxWebViewClient(Context context, JsBridge bridge) {
		this.jsBridge = bridge;
	}

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // Queued before the scheme check, so it runs for every page start.
        TaskExecutor.getInstance().execute(new PageFinishedTask(this, view));
        
        // Any URL beginning with http, which includes https, triggers the authorization load.
        if ((url.startsWith("http") || url.startsWith("https")) && jsBridge != null) {
            jsBridge.loadAuthorization(url);
    	}
    }
    
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
    	// Turns setSupportZoom on after every finished page, whatever initSetting configured.
    	setZoomSupport(view, true);
        if (jsBridge != null) {
            jsBridge.updateLoadedTime();
            jsBridge.doPageLoadFinished();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
        // A null or empty URL is left to the WebView (false).
        if (TextUtils.isEmpty(urlString))
            return false;

        if (urlString.startsWith("http") || urlString.startsWith("https"))
            return super.shouldOverrideUrlLoading(view, urlString);

        if (urlString.startsWith("jsb://")) {
            if (jsBridge != null)
                jsBridge.invoke(urlString);
            return true;
        }

        // about:blank, with or without a trailing semicolon, loads normally on API 11 and up and
        // is treated as handled below that.
        if (urlString.equals("about:blank;") || urlString.equals("about:blank")) {
            return Build.VERSION.SDK_INT>=11 ? false : true;
        }
        return super.shouldOverrideUrlLoading(view, urlString);
    }

    /**
     * 需要使用AgentData属性时，在此添加
     */
    final void injectAgentData(WebView view) {
    	// Reuses agentdata.js from the base directory when FileUtils.readFile succeeds; otherwise
    	// it builds the device part from DeviceInfo2 and passes it to FileUtils.writeFile. In both
    	// cases the network and SDK values are appended fresh on each call.
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	try {
    		String jsName = "agentdata.js";
			String jsFileName = FileUtils.getBaseDir() + File.separator + jsName;
			Logger.d("TxWebViewClient","agentData jsfilepath = " + jsFileName);
    		String code;
			if (FileUtils.readFile(jsFileName, output)) {
				Logger.d("TxWebViewClient", "js File exist.. read it!");
				code = output.toString();
				output.close();
			} else {
				code = "javascript:window.agentData = {};";
				
				code += "agentData.windowWidth='" + DeviceInfo2.screenShortSide + 
						"';agentData.windowHeight='" + DeviceInfo2.screenLongSide + 
						"';agentData.androidId='" + DeviceInfo2.getAndroidId() + 
						"';agentData.androidIdSdCard='" + DeviceInfo2.getAid() + 
						"';agentData.imei='" + DeviceInfo2.getImei() + 
						"';agentData.imsi='" + DeviceInfo2.getImsi() + 
						"';agentData.macAdress='" + DeviceInfo2.getMacAddress() + 
						"';agentData.apiLevel='" + Build.VERSION.SDK_INT + 
						"';agentData.model='" + DeviceInfo2.getModel() + "';";
								
				FileUtils.writeFile(jsName, code, 0);
			}
			
			NetworkInfo2 networkInfo = NetworkMonitor.getNetworkInfo();
			// An undetected APN triggers a refresh, but the values appended below come from
			// networkInfo as it was read before the refresh.
			if (networkInfo.apn == NetworkType.UN_DETECT)
				NetworkMonitor.refreshNetworkInfo();
			
			SDKInfo sdkInfo = SuperAppInfo.buildSdkInfo();
			code += "agentData.apn='" + networkInfo.apn + 
					"';agentData.isWap='" + networkInfo.isWap +
					"';agentData.networkOperator='" + networkInfo.networkOperator +
					"';agentData.networkType='" + networkInfo.networkType +
					"';agentData.channelId='" + SuperAppInfo.getSdkName() +
					"';agentData.appKey='" + SuperAppInfo.getAppKey() +
					"';agentData.mid='" + SuperAppInfo.getMid() +
					"';agentData.versionName='" + sdkInfo.getVersionName() + 
					"';agentData.versionCode='" + sdkInfo.getVersionCode() + "';";
			// A javascript: URL ending in void(0) evaluates to undefined, so loading it runs the
			// assignments without replacing the page.
			code += "void(0);";
			Logger.d("TxWebViewClient", "js code length = " + code.length());
			// Loading into the WebView must happen on the main thread, so the snippet is posted
			// there; this method does not need to run on it.
			MainThreadHandler.getInstance().post(new LoadUrlTask(this, code, view));
			
			if (output != null) {
				output.close();
			}
		} catch (Exception e) {
			Logger.d("TxWebViewClient", "initLocalStorage exception.." + e.getMessage());
			if (output != null) {
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		}
	}

	/**
	 * needZoomPriv goes straight to setSupportZoom; the only caller passes true.
	 */
	private void setZoomSupport(WebView view, boolean needZoomPriv) {
		if (this != null) {
			view.getSettings().setSupportZoom(needZoomPriv);
		}
	}
    
}
