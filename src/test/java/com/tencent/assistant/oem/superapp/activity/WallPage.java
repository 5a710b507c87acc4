package com.tencent.assistant.oem.superapp.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.tencent.assistant.AppWallTestEnv;
import com.tencent.assistant.supersdk.TADownloadSdkManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wall page as the page itself drives it: HomeActivity opened by showSDKView, and the page's
 * jsb:// links handed to its web view client.
 */
final class WallPage {
    final AppWallTestEnv.HostCallback host;
    final HomeActivity activity;
    final WebViewClient client;
    final String url;

    private WallPage(AppWallTestEnv.HostCallback host, HomeActivity activity) {
        this.host = host;
        this.activity = activity;
        this.client = shadowOf(activity.webView).getWebViewClient();
        this.url = activity.url;
    }

    /** Initialises the SDK, opens scene 0 and lets the page start loading. */
    static WallPage open(Application app, String userId) throws Exception {
        AppWallTestEnv.HostCallback host = AppWallTestEnv.init(app, AppWallTestEnv.APP_KEY, AppWallTestEnv.APP_SECRET, userId);
        assertEquals("[true]", host.results.toString());
        TADownloadSdkManager.getInstance().showSDKView(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).create().get();
        WallPage page = new WallPage(host, activity);
        page.client.onPageStarted(activity.webView, page.url, null);
        return page;
    }

    /** A bridge call as the page makes it; returns what the bridge answered the page (or null). */
    JSONObject call(String method, String query) throws Exception {
        String before = shadowOf(activity.webView).getLastLoadedUrl();
        client.shouldOverrideUrlLoading(activity.webView, "jsb://" + method + "/7/cb?" + query);
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        if (loaded == null || loaded.equals(before) || !loaded.startsWith("javascript:if(!!window.cb){cb(")) {
            return null;
        }
        return new JSONObject(loaded.substring("javascript:if(!!window.cb){cb(".length(), loaded.length() - 2));
    }

    /** The data of a successful answer. */
    String data(String method, String query) throws Exception {
        JSONObject answer = call(method, query);
        assertEquals(method + " answered " + answer, 0, answer.getInt("result"));
        return answer.optString("data");
    }
}
