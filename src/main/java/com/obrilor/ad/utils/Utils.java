/*
 * Small helpers for the ad module, layered on the fwidget Utils. They cover null-tolerant
 * emptiness tests, an installed-app check, detaching drawables from a view, and splitting a
 * delimited string.
 */
package com.obrilor.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * 广告模块的工具方法（measureView 即 fwidget 的）
 */
public class Utils extends com.obrilor.fwidget.util.Utils {

    public static boolean isEmpty(Collection<?> c) {
        // Null counts as empty, so callers need no separate null check.
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] objs) {
        return objs == null || objs.length == 0;
    }

    /**
     * 应用（包名）是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A flags value of 0 asks for no extra package data. NameNotFoundException is the only
            // failure treated as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 释放控件上的图片，解除图片对控件的引用
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                // Clearing the callback stops the drawable from holding a reference back to the
                // view.
                drawable.setCallback(null);
            }
            ((ImageView) view).setImageDrawable(null);
        }
        // The background is detached for any view, but unlike the image it stays set on the view.
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
    }

    /**
     * 按 delims 中的任一字符把字符串拆成列表（去掉空白项）；字符串为空时返回空列表
     */
    public static ArrayList<String> string2ArrayList(String str, String delims) {
        ArrayList<String> list = new ArrayList<String>();
        if (str == null) {
            return list;
        }
        // Each character of delims is a separator, and consecutive separators produce no empty
        // tokens. For example, "a, ,b" split on "," gives [a, b], because the blank middle token
        // is empty after trimming.
        StringTokenizer tokenizer = new StringTokenizer(str, delims);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (token.length() > 0) {
                list.add(token);
            }
        }
        return list;
    }
}
