package com.obrilor.video.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 公共工具
 */
public class Utils {

    /**
     * Reads a meta-data value (an app id of a sign-in or share platform, for example) from the
     * manifest: from the application element when fromApplication is true, otherwise from the
     * calling activity's own element. Numbers are returned as text; a missing key gives null.
     */
    public static String findMetaAppString(Context context, String key, boolean fromApplication) {
        try {
            PackageManager pm = context.getPackageManager();
            Bundle metaData;
            if (fromApplication || !(context instanceof Activity)) {
                metaData = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } else {
                metaData = pm.getActivityInfo(new ComponentName(context, context.getClass()),
                        PackageManager.GET_META_DATA).metaData;
            }
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Closes the soft keyboard of the activity's focused window and keeps it from opening by
     * itself when the window regains focus.
     */
    public static void hideSoftInputWindow(Activity activity) {
        try {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                focus = activity.getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } catch (Exception e) {
            // never throw to upper layer
        }
    }
}
