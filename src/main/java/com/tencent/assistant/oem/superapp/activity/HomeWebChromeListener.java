/*
 * Supplies HomeActivity to TxWebView as the host activity and ignores the progress and title
 * callbacks.
 */
package com.tencent.assistant.oem.superapp.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.tencent.assistant.oem.superapp.js.component.TxWebView;

class HomeWebChromeListener implements TxWebView.WebChromeClientListener {
    final HomeActivity homeActivity;

    HomeWebChromeListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public Activity getActivity() {
        return homeActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }
}
