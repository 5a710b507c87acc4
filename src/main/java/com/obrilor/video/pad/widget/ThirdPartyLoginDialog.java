/*
 * Hosts a third-party platform's login page in a WebView inside a PersonalAccountDialog and
 * watches its navigation for a login success URL. initView sets the title from the platform name
 * and starts an FSWebPageProvider on the given URL with the listener below. While a page loads, a
 * spinner replaces the WebView, and each finished page brings the WebView back. When navigation
 * reaches the success URL, the account fields in its query are stored through the inherited
 * storeUserLoginSP, and the dialog closes through dismissAndUpdateFragmentView.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

public class ThirdPartyLoginDialog extends PersonalAccountDialog {

    private final String TAG = "ThirdPartyLoginDialog";
    private String mPlatName;
    private String mUrl;
    private TextView mTitle;
    private ProgressBar mWatingProgressBar;
    private WebView mLoginWebView;
    private FSWebPageProvider mLoginWebPage;
    private static final String LOGIN_SUCCESS_FLAG = "user/information?";
    
    public ThirdPartyLoginDialog(Context context, Handler handler, String webUrl, String platName) {
        // The layout and the two 0.5f factors are handed to the parent dialog, which defines their
        // meaning.
        super(context, handler, R.layout.personal_thirdparty_login_dialog, 0.5f, 0.5f);
        mUrl = webUrl;
        mPlatName = platName;
    }
    
    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.personal_thirdparty_login_title);
        // The title is the platform name followed by the word for login.
        mTitle.setText(mPlatName + "登录");
        mWatingProgressBar = (ProgressBar) findViewById(R.id.personal_thirdparty_wating_progressBar);
        mLoginWebView = (WebView) findViewById(R.id.personal_thirdparty_login_webview);
        mLoginWebPage = new FSWebPageProvider(getContext(), mUrl, mLoginWebView);
        mLoginWebPage.setListener(fsWebPageProviderListener);
        mLoginWebPage.showWebPage();
    }
    
    /**
     * onPageStarted does nothing. The spinner is driven by onUrlLoading, and the page is shown
     * again by onPageFinished.
     */
    private FSWebPageProvider.FSWebPageProviderListener fsWebPageProviderListener = new FSWebPageProvider.FSWebPageProviderListener() {

        @Override
        public void onPageStarted() {
            
        }

        // A URL on the login page's host whose path ends with LOGIN_SUCCESS_FLAG counts as completed
        // login, and its query holds the account fields. Every other navigation shows the spinner
        // and hides the page until onPageFinished shows it again.
        @Override
        public void onUrlLoading(String url) {
            if (isLoginSuccessUrl(url)) {
                storeLoginInfo(url);
                dismissAndUpdateFragmentView();
            } else {
                showWatingProgressBar();
            }
        }

        @Override
        public void onPageFinished() {
            showLoginWebView();
        }
        
    };
    
    private boolean isLoginSuccessUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getEncodedPath();
        return url.contains(LOGIN_SUCCESS_FLAG) && host != null
                && host.equalsIgnoreCase(Uri.parse(mUrl).getHost())
                && path != null && (path + "?").endsWith(LOGIN_SUCCESS_FLAG);
    }
    
    private void storeLoginInfo(String url) {
        // Each field is null when its parameter is absent. The values go unchanged to
        // storeUserLoginSP with the logged-in flag set to true.
        String userID = Uri.parse(url).getQueryParameter("uid");
        String userName = Uri.parse(url).getQueryParameter("uname");
        String userIcon = Uri.parse(url).getQueryParameter("uicon");
        String userToken = Uri.parse(url).getQueryParameter("token");
        String platType = Uri.parse(url).getQueryParameter("plattype");
        // The query carries the login token, so it is left out of the log.
        FSLogcat.e(TAG, "url==" + Uri.parse(url).buildUpon().clearQuery().build());
        FSLogcat.e(TAG, "userName==" + userName + ",userIcon==" + userIcon + ",platType==" + platType);
        storeUserLoginSP(true, userID, userName, userIcon, userToken, platType);
    }
    
    private void showWatingProgressBar() {
        // Visibility changes only when the current shown state differs. isShown is also false
        // while a parent is hidden, and in that case setVisibility runs anyway.
        if (mWatingProgressBar != null && !mWatingProgressBar.isShown()) {
            mWatingProgressBar.setVisibility(View.VISIBLE);
        }
        if (mLoginWebView != null && mLoginWebView.isShown()) {
            mLoginWebView.setVisibility(View.GONE);
        }
    }
    
    private void showLoginWebView() {
        if (mWatingProgressBar != null && mWatingProgressBar.isShown()) {
            mWatingProgressBar.setVisibility(View.GONE);
        }
        if (mLoginWebView != null && !mLoginWebView.isShown()) {
            mLoginWebView.setVisibility(View.VISIBLE);
        }
    }

}
