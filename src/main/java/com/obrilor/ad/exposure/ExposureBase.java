/*
 * Delegate base for an ad display activity. The hosting activity forwards lifecycle, configuration
 * and key events to it. The helpers route view lookup, intent extras and broadcast registration
 * back to that activity. Subclasses must implement setContentView and need override only the hooks
 * they use, since the defaults do nothing.
 */
package com.obrilor.ad.exposure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

/**
 * 广告展示页面（FSExposureActivity）的内容：页面把生命周期与按键交给它
 */
public abstract class ExposureBase {

    /**
     * Resolved per subclass at construction, so log tags carry the concrete class name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Activity activity;

    public ExposureBase(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置页面的布局
     */
    public abstract void setContentView();

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 返回 true 表示按键已处理
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * 取页面 Intent 中的字符串参数；没有时为 null
     */
    public String getBundle(String key) {
        Intent intent = activity.getIntent();
        // A null intent is guarded here, and a missing key also gives null from getStringExtra.
        return intent == null ? null : intent.getStringExtra(key);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver is registered on the activity, so it must be removed through
        // unregisterReceiver before that activity is destroyed.
        activity.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        activity.unregisterReceiver(receiver);
    }
}
