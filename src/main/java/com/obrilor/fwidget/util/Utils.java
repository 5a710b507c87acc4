package com.obrilor.fwidget.util;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    /**
     * Measures a view that is not laid out yet, so that getMeasuredWidth/Height give its wanted
     * size: its layout params' fixed sizes, or its content's size otherwise.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (params != null && params.width > 0) {
            width = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
        }
        if (params != null && params.height > 0) {
            height = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        }
        view.measure(width, height);
    }
}
