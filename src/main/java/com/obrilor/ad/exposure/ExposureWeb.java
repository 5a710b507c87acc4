/*
 * Shows an ad landing page in a WebView screen with back, forward, refresh and share controls and
 * a share bar. ExposureBase drives it: setContentView inflates the layout, and onCreate configures
 * the WebView, wires every control to onClick and loads the URL from the bundle. The Widget enum
 * maps each clicked view id to an action. The page client keeps the progress bar, the error
 * overlay and the back and forward icons in step with loading. The chrome client shows JavaScript
 * alerts in a dialog.
 */
package com.obrilor.ad.exposure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrilor.ad.R;
import com.obrilor.ad.utils.Share;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ExposureWeb extends ExposureBase implements OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy; click handlers and callbacks check it for null
     * before use.
     */
    private WebView mWebView = null;
    private ProgressBar mProgressBar = null;

    /**
     * Links each clickable view id to an action, with a display label and a short code.
     */
    public enum Widget {
        GOBACK("上一页", "goback", R.id.adweb_goBack),
        GOFORWARD("下一页", "goForward", R.id.adweb_goForward),
        REFRESH("刷新", "refresh", R.id.adweb_refresh),
        SHARE("分享", "share", R.id.adweb_share),
        ERROR("重试", "retry", R.id.loading_error_base),
        CLOSE("关闭", "close", R.id.adweb_sharebar_close),
        WECHAT("微信", "WeChat", R.id.adweb_share_weixin),
        WECHATFRIEND("微信朋友圈", "WeChat friend", R.id.adweb_share_weixin_friend),
        SHAREQQ("腾讯QQ", "QQ", R.id.adweb_share_qq),
        SHAREZONE("腾讯朋友圈", "QQ zone", R.id.adweb_share_qq_zone),
        SHARESINA("新浪微博", "sina", R.id.adweb_share_sina),
        UNKNOWN("未知的", "unknown", -1);

        public String name;
        public String code;
        public int resId;

        Widget(String name, String code, int id) {
            this.name = name;
            this.code = code;
            this.resId = id;
        }

        /**
         * A linear scan over every constant. Ids that match no control return UNKNOWN, which
         * onClick ignores. A view without an id (View.NO_ID is -1) also lands on UNKNOWN.
         */
        public static Widget find(int id) {
            for (Widget w : Widget.values()) {
                if (id == w.resId) {
                    return w;
                }
            }
            return UNKNOWN;
        }
    }

    public ExposureWeb(Activity activity) {
        super(activity);
    }

    @Override
    public void setContentView() {
        activity.setContentView(R.layout.activity_exposrue_web);

    }

    @Override
    public void onCreate() {
        // The views must be found before the settings, callbacks and listeners are attached, and
        // loadUrl runs last so the first request already sees them.
        mWebView = (WebView) findViewById(R.id.adweb_webView);
        mProgressBar = (ProgressBar) findViewById(R.id.adweb_progressBar);

        setWebViewSettings();
        setWebViewCallBack();
        setWebViewDownloadListener();
        setListener();
        loadUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebViewSettings() {
        final WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setSupportZoom(true);
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
        ws.setPluginState(WebSettings.PluginState.ON);
        // Wide viewport together with overview mode fits the page to the screen width.
        ws.setUseWideViewPort(true);
        ws.setAllowFileAccess(false);
        ws.setAppCacheEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Application cache limit of 1024 * 1024 * 5 = 5,242,880 bytes.
        ws.setAppCacheMaxSize(1024 * 1024 * 5);
        mWebView.requestFocus();
        // An initial scale of 100 means 100 percent.
        mWebView.setInitialScale(100);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    protected void setWebViewCallBack() {
        // The two clients defined below: one handles page loading and errors, the other handles
        // JavaScript dialogs and progress.
        mWebView.setWebViewClient(new FSWebViewClient());
        mWebView.setWebChromeClient(new ObrilorWebChromeClient());
    }

    protected void setWebViewDownloadListener() {
        mWebView.setDownloadListener(mDownloadListener);
    }

    protected void setListener() {
        // Every id registered here has a matching Widget constant, so onClick can switch on
        // Widget.find.
        this.findViewById(R.id.adweb_goBack).setOnClickListener(this);
        this.findViewById(R.id.adweb_goForward).setOnClickListener(this);
        this.findViewById(R.id.adweb_refresh).setOnClickListener(this);
        this.findViewById(R.id.adweb_share).setOnClickListener(this);
        this.findViewById(R.id.loading_error_base).setOnClickListener(this);

        this.findViewById(R.id.adweb_sharebar_close).setOnClickListener(this);
        this.findViewById(R.id.adweb_share_weixin).setOnClickListener(this);
        this.findViewById(R.id.adweb_share_weixin_friend).setOnClickListener(this);
        this.findViewById(R.id.adweb_share_qq).setOnClickListener(this);
        this.findViewById(R.id.adweb_share_qq_zone).setOnClickListener(this);
        this.findViewById(R.id.adweb_share_sina).setOnClickListener(this);
    }

    /**
     * The URL comes from the "com.obrilor.ad.url" bundle entry. The Referer header is sent only
     * with this first request, not with later navigations. Any failure is logged and leaves the
     * page empty.
     */
    protected void loadUrl() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://www.video-site.example/");
        try {
            mWebView.loadUrl(getBundle("com.obrilor.ad.url"), extraHeaders);
        } catch (Throwable e) {
            FSLogcat.d(TAG, "loadUrl", e);
        }

    }

    @TargetApi(11)
    @Override
    public void onResume() {
        // WebView.onResume is available from API 11, which the annotation records.
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is hidden before destroy and then dropped, so later callbacks and clicks see
        // null.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
            mWebView = null;
        }
        if (mProgressBar != null) {
            mProgressBar.destroyDrawingCache();
            mProgressBar = null;
        }

    }

    /**
     * Downloads are not saved by this screen. The URL goes to an ACTION_VIEW intent for another
     * app to handle. If no activity can handle it, the exception is logged and nothing else
     * happens.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype,
                long contentLength) {
            FSLogcat.d(TAG, "download.url=" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                FSLogcat.d(TAG, "onDownloadStart", e);
            }
        }
    };

    public class FSWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes the WebView load every link itself, so navigation stays on
            // this screen.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page hides any earlier error overlay and resets the progress bar to 0.
            showLoadingError(false);
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mProgressBar != null) {
                mProgressBar.setProgress(100);
            }
            // The history may have changed, so both arrow icons are refreshed after each page
            // load.
            refreshGoBackIcon(view);
            refreshGoForwardIcon(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
            }
            // The failed page is stopped and cleared, and the error overlay is shown. Tapping it
            // maps to Widget.ERROR, which reloads.
            view.stopLoading();
            view.clearView();
            showLoadingError(true);
        }
    }

    public class ObrilorWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            FSLogcat.d(TAG, "onJsAlert");
            ExposureWeb.this.onJsAlert(message, result);
            // Returning true tells the WebView that the alert is handled here; the page waits
            // until the dialog's OK button confirms the result.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            FSLogcat.d(TAG, "onJsConfirm");
            // Confirm and prompt dialogs keep the WebView's default handling.
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            FSLogcat.d(TAG, "onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress values from 0 to 100 go straight to the bar; onPageFinished also sets 100.
            super.onProgressChanged(view, newProgress);
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (Widget.find(v.getId())) {
        case GOBACK:
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
            break;
        case GOFORWARD:
            if (mWebView != null && mWebView.canGoForward()) {
                mWebView.goForward();
            }
            break;
        case REFRESH:
            if (mWebView != null)
                mWebView.reload();
            break;
        case SHARE:
            // Opens the share bar. CLOSE hides it again.
            this.findViewById(R.id.adweb_sharebar).setVisibility(View.VISIBLE);
            break;

        case ERROR:
            mWebView.reload();
            break;
        case CLOSE:
            this.findViewById(R.id.adweb_sharebar).setVisibility(View.GONE);
            break;

        case WECHAT:
        case WECHATFRIEND:
            // Both constants share one call, and the last argument is true only for WECHATFRIEND.
            // All share targets send the URL and title from the bundle, not the page currently
            // shown.
            Share.shareWeChat(activity,Utils.findMetaAppString(activity, "appid_weixin", true),
                    getBundle("com.obrilor.ad.url"),
                    getBundle("com.obrilor.ad.title"), "",
                    Widget.find(v.getId()) == Widget.WECHATFRIEND);
            // Calls onClick again with the close view, which maps to CLOSE and hides the share
            // bar.
            onClick(this.findViewById(R.id.adweb_sharebar_close));
            break;
        case SHAREQQ:
            Share.shareQQ(activity,Utils.findMetaAppString(activity, "appid_tencent", true),
                    getBundle("com.obrilor.ad.url"),
                    getBundle("com.obrilor.ad.title"), "");
            onClick(this.findViewById(R.id.adweb_sharebar_close));
            break;
        case SHAREZONE:
            Share.shareZone(activity, Utils.findMetaAppString(activity, "appid_tencent", true),
                    getBundle("com.obrilor.ad.url"),
                    getBundle("com.obrilor.ad.title"), "");
            onClick(this.findViewById(R.id.adweb_sharebar_close));
            break;
        case SHARESINA:
            Share.shareSina(activity, Utils.findMetaAppString(activity, "appid_sina", true),
                    getBundle("com.obrilor.ad.url"),
                    getBundle("com.obrilor.ad.title"), "");
            onClick(this.findViewById(R.id.adweb_sharebar_close));
            break;
        default:
            break;
        }
    }

    /**
     * Shows the enabled or the "invalid" back icon depending on canGoBack. Any failure, such as
     * the view not being an ImageView, is logged and ignored.
     */
    private void refreshGoBackIcon(final WebView webView) {
        try {
            ((ImageView) findViewById(R.id.adweb_goBack)).setImageResource(webView.canGoBack() ? R.drawable.icon_ad_web_goback
                    : R.drawable.icon_ad_web_goback_invalid);
        } catch (Exception e) {
            FSLogcat.d(TAG, "refreshGoBackIcon", e);
        }
    }

    /**
     * Same as refreshGoBackIcon, for the forward icon and canGoForward.
     */
    private void refreshGoForwardIcon(final WebView webView) {
        try {
            ((ImageView) findViewById(R.id.adweb_goForward)).setImageResource(webView
                    .canGoForward() ? R.drawable.icon_ad_web_goforward
                    : R.drawable.icon_ad_web_goforward_invalid);
        } catch (Exception e) {
            FSLogcat.d(TAG, "refreshGoForwardIcon", e);
        }
    }

    /**
     * Shows the page's alert text in a dialog whose only button confirms the JsResult.
     */
    private void onJsAlert(String message, final JsResult result) {
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle(R.string.tip).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).create();
        // The dialog cannot be cancelled by touch or back, so the OK button is the only way out
        // and the JsResult is always confirmed.
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        ad.show();
    }

    private void showLoadingError(boolean show) {
        try {
            // The overlay is shown or hidden with VISIBLE or GONE; a failure to find it is logged,
            // not thrown.
            findViewById(R.id.loading_error_base).setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            FSLogcat.d(TAG, "showLoadingError", e);
        }
    }

}
