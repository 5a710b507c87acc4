/*
 * Shows a web page for a channel inside a WebView and is registered with ChannelTemplateFactory
 * under the WEB template name. onActivityCreated configures the WebView, reads the "url" argument,
 * installs the clients and then loads the page. Network images stay blocked until the first page
 * finishes. The pause, resume and destroy callbacks pass the fragment's lifecycle on to the
 * WebView.
 */
package com.obrilor.video.pad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilor.video.das.FSHandler;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.utils.FSOpen;

/**
 * 频道web
 */
public class ChannelWebFragment extends ChannelTemplateBaseFragment {

    private final String TAG = "ChannelWebFragment";
    /**
     * 显示web
     */
    private WebView mDisplayWebView;

    /**
     * web地址
     */
    private String url = "";

    public static void register() {
        // Until this runs, the factory has no mapping from the WEB template name to this class.
        ChannelTemplateFactory.getInstance().registerTemplate(FSOpen.OpenChannel.Template.WEB.name, ChannelWebFragment.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_web, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters here. initView must run first because setViewListener and setViewData
        // both use mDisplayWebView, and initData must run before setViewData so that url is set
        // when the page loads.
        initView(getView());
        initData();
        setViewListener(PRESTRAIN_THRESHOLD_NORMAL);
        setViewData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        try {
            mDisplayWebView = (WebView) view.findViewById(R.id.channel_web_webview);
            WebSettings mWebSettings = mDisplayWebView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setPluginState(WebSettings.PluginState.ON);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setDefaultTextEncodingName("UTF-8");
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setSupportZoom(true);
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Network images stay unloaded while this is true; onPageFinished sets it back to
            // false.
            mWebSettings.setBlockNetworkImage(true);
        } catch (Exception e) {

        }
    }

    @Override
    protected void initData() {
        super.initData();
        // This assumes arguments are present. A missing "url" key leaves url null, and setViewData
        // then skips loading because TextUtils.isEmpty treats null as empty.
        url = getArguments().getString("url");
    }

    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp resp) {

    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp resp) {

    }

    @Override
    public void setViewListener(int preThreshold) {
        mDisplayWebView.setWebChromeClient(new WebChromeClient());
        mDisplayWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FSLogcat.d(TAG, "url==" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This undoes the block set in initView, so images start loading only after the
                // page's other content has finished.
                view.getSettings().setBlockNetworkImage(false);
            }
        });
    }

    @Override
    protected void setViewData() {
        // A null or empty url leaves the WebView blank with no error shown.
        if (!TextUtils.isEmpty(url)) {
            mDisplayWebView.loadUrl(url);
        }
    }

    @Override
    protected void getRetryData() {

    }

    @Override
    protected void getMediaData() {

    }

    @Override
    public void onDestroy() {
        // destroy runs before super, so mDisplayWebView must not be touched after this point.
        mDisplayWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // pauseTimers acts on every WebView in the process, not only this one; resumeTimers in
        // onResume undoes it.
        mDisplayWebView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        mDisplayWebView.resumeTimers();
        super.onResume();
    }
}
