/*
 * Shows a full-screen web page whose URL comes from the "extra_url" intent extra, which the static
 * start method sets once the download SDK reports itself initialised. onCreate reads the URL,
 * builds the web view with its JsBridge, user agent and chrome listener, then stacks an error page
 * over it. An empty URL closes the activity instead. Lifecycle and back-key events go to the
 * bridge, and the bridge reports page outcomes through onResult, which records the latest URL and
 * toggles the error page that RetryClickListener uses to reload.
 */
package com.tencent.assistant.oem.superapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.oem.superapp.jsbridge.JsBridge;
import com.tencent.assistant.oem.superapp.jsbridge.ResultCallback;
import com.tencent.assistant.oem.superapp.js.component.SDKErrorPage2;
import com.tencent.assistant.oem.superapp.js.component.TxWebView;
import com.tencent.assistant.oem.superapp.monitor.AppMonitorService;
import com.tencent.assistant.supersdk.TADownloadSdkManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HomeActivity extends Activity implements ResultCallback {

    /**
     * Page to load; onResult replaces it with the latest non-empty URL, so a retry reloads where
     * the user was.
     */
    String url;
    /**
     * Replaced by setVendorUserAgent before configureWebView copies it into the web view settings.
     */
    private String userAgent = "/superappsdk/2";
    /**
     * 是否开启硬件加速
     */
    private int hardwareAccelerate = 0;
    TxWebView webView;
    SDKErrorPage2 errorPage;
    private JsBridge jsBridge;
    private FrameLayout contentLayout;

    /**
     * Returns false without starting anything when the SDK is not initialised. A non-Activity
     * context, such as an application context, needs FLAG_ACTIVITY_NEW_TASK for startActivity to
     * succeed.
     */
    public static boolean start(String url) {
        if (TADownloadSdkManager.getInstance().isInit()) {
            Context context = SdkContext.getInstance().getContext2();
            Intent intent = new Intent(context, HomeActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("extra_url", url);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new FrameLayout(this);
        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jsBridge.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercepted = false;
        // Back goes to the page only while the bridge asks to intercept it; any other key, or back
        // without interception, keeps the platform behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && jsBridge != null && jsBridge.isInterceptBackBtn()) {
            jsBridge.onBtnBack();
            intercepted = true;
        }else{
            intercepted = super.onKeyDown(keyCode, event);
        }
        return intercepted;
    }

    @Override
    public void onResult(boolean isFromError, String currentUrl) {
        // An empty URL keeps the previous one, so a retry still has a target.
        if (!TextUtils.isEmpty(currentUrl)) {
            url = currentUrl;
        }
        if (isFromError) {
            errorPage.setVisibility(View.VISIBLE);
            return;
        }
        errorPage.setVisibility(View.GONE);
    }

    private void initErrorPage() {
        errorPage = new SDKErrorPage2(this);
        errorPage.setOnRetryClickListener(new RetryClickListener(this));

        // Added after the web view, so the FrameLayout draws it on top; its first visibility
        // follows network availability.
        contentLayout.addView(errorPage);
        if (NetworkMonitor.isNetworkAvailable()) {
            errorPage.setVisibility(View.GONE);
        } else {
            errorPage.setVisibility(View.VISIBLE);
        }
    }

    private void initWebView() {
        if(!TextUtils.isEmpty(url)){
            webView = new TxWebView(this);
            contentLayout.addView(webView);
            // The bridge must exist before configureWebView hands it to initSetting.
            jsBridge = new JsBridge(this, this, webView);
            // Must run before configureWebView, which reads userAgent into the settings.
            setVendorUserAgent();
            configureWebView();
            webView.loadUrl(url);
            startService(new Intent(this, AppMonitorService.class));
        }else {
            if (!NetworkMonitor.isNetworkAvailable()) {
                Toast.makeText(this, "请确认网络是否畅通", Toast.LENGTH_SHORT).show();
            }
            // Without a URL there is nothing to show; the toast explains the close only when the
            // network is down.
            finish();
        }
    }

    private void readUrlFromIntent() {
        url = getIntent().getStringExtra("extra_url");
    }

    private void initAll() {
        // The URL must be read first, because initWebView decides from it whether to build the
        // page or finish.
        readUrlFromIntent();
        initWebView();
        initErrorPage();
    }

    // 设置带 vendor 标识的 UA
    private void setVendorUserAgent() {
        userAgent = "/superappsdk/2 /vendor/OEM-SUPPERAPP";
    }

    private void configureWebView() {
        TxWebView.ExtraSettings settings = new TxWebView.ExtraSettings();
        settings.userAgent = userAgent;
        settings.shouldHardwareAccelerate = hardwareAccelerate;
        HomeWebChromeListener listener = new HomeWebChromeListener(this);
        webView.initSetting(jsBridge, listener, settings);
        disableOverScroll();
    }

    /**
     * Any reflection failure is printed and ignored, and the web view keeps its default
     * over-scroll behaviour.
     */
    private void disableOverScroll() {
        try {
            Method setOverScrollMode = webView.getClass().getMethod("setOverScrollMode", int.class);
            setOverScrollMode.invoke(webView, View.OVER_SCROLL_NEVER);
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
