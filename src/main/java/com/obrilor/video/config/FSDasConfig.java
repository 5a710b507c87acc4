/*
 * Builds the User-Agent string for backend requests from the client type, the app version and the
 * device's Android release and model.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.os.Build;

/**
 * 后台接口访问配置
 */
public class FSDasConfig {

    /**
     * The User-Agent of the app's backend requests, for example
     * "obrilor-apad/2.5.0 (Linux; Android 15; Pixel)".
     */
    public static String getUserAgent(Context context, String type) {
        String version = FSApp.getInstance().getVersion();
        if (version == null) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                version = "0.0.0.0";
            }
        }
        return "obrilor-" + type + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }
}
