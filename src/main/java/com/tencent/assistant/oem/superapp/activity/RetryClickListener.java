/*
 * Handles taps on the error page's retry button. With a network it reloads HomeActivity's last
 * known URL and hides the error page; without one it keeps the page shown.
 */
package com.tencent.assistant.oem.superapp.activity;

import android.view.View;

import com.tencent.assistant.net.NetworkMonitor;

class RetryClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    RetryClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        if (NetworkMonitor.isNetworkAvailable()) {
            homeActivity.webView.loadUrl(homeActivity.url);
            homeActivity.errorPage.setVisibility(View.GONE);
        } else {
            homeActivity.errorPage.setVisibility(View.VISIBLE);
        }
    }
}
