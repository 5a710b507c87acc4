package com.obrilor.video.pad.activity;

import android.content.Context;
import android.content.Intent;

import com.obrilor.ad.FSExposureActivity;
import com.obrilor.video.entity.FSAdEntity;

/**
 * In-app web page (FSOpen's web template and in-app ad pages). It is the app's web exposure
 * screen (FSExposureActivity with its web view), opened on the given address.
 */
public class WebViewActivity extends FSExposureActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(BUNDLE_OPENTYPE, FSAdEntity.OpenType.WEBVIEW.name);
        intent.putExtra(BUNDLE_URL, url);
        context.startActivity(intent);
    }
}
