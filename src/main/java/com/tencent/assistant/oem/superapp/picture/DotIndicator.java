/*
 * Draws a horizontal row of small round dots, one per page, with the current page's dot in a light
 * color and the rest in gray. Two ShapeDrawables are built once in the constructor and shared by
 * every dot, and each setDots call removes and rebuilds all the child dot views.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.assistant.oem.superapp.utils.ViewLocationUtil;

/**
 * 
 * 控制下面导航圆点图片
 */
public class DotIndicator extends LinearLayout {
    public DotIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        createDots();
    }

    /**
     * Shared backgrounds: every unselected dot uses normalDot and the one selected dot uses
     * selectedDot.
     */
    ShapeDrawable normalDot;
    ShapeDrawable selectedDot;

    private void createDots() {
        normalDot = new ShapeDrawable();
        selectedDot = new ShapeDrawable();
        OvalShape shape = new OvalShape();
        selectedDot.getPaint().setColor(Color.rgb(255, 250, 240));
        normalDot.getPaint().setColor(Color.rgb(105, 105, 105));
        selectedDot.setShape(shape);
        normalDot.setShape(shape);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setDots(int dotSize, int current) {
        removeAllViews();
        // With fewer than two pages no dots are shown, because the views were just removed. If
        // current equals dotSize or is negative, no dot is highlighted; for example, setDots(3, 3)
        // draws three gray dots.
        if (current <= dotSize && dotSize >= 2) {
            for (int i = 0; i < dotSize; i++) {
                ImageView dot = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewLocationUtil.dpToPx(6f),
                        ViewLocationUtil.dpToPx(6f));
                if (i == current) {
                    // setBackground needs API 16 (Jelly Bean), so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        dot.setBackground(selectedDot);
                    } else {
                        dot.setBackgroundDrawable(selectedDot);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 16) {
                        dot.setBackground(normalDot);
                    } else {
                        dot.setBackgroundDrawable(normalDot);
                    }
                }
                // Each dot is 6dp square with a 5dp margin on each side, so neighbouring dots sit
                // 10dp apart.
                layoutParams.leftMargin = ViewLocationUtil.dpToPx(5f);
                layoutParams.rightMargin = ViewLocationUtil.dpToPx(5f);
                addView(dot, layoutParams);
            }
        }
    }

}
