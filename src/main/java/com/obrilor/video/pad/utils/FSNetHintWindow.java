/*
 * Shows a small hint view in the activity's WindowManager, centred near the bottom of the screen.
 * show builds the view and its layout params on first use and adds the view. hide removes the view
 * while keeping it for reuse. onDestroy removes the view and drops the layout, manager and
 * activity, after which show does nothing. mIsShown records whether the view is currently added.
 */
package com.obrilor.video.pad.utils;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;

public class FSNetHintWindow {
    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams mWParams;
    private WindowManager mWindowManager;
    /**
     * True only between a successful addView and the next hide or onDestroy.
     */
    private boolean mIsShown = false;
    private Activity mActivity;

    public FSNetHintWindow(Activity context) {
        this.mActivity = context;
    }

    private void initFloatView() {
        mWParams = new WindowManager.LayoutParams();

        mWParams.format = PixelFormat.RGBA_8888;

        // The window never takes focus or touches, so input goes to the windows behind it.
        mWParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // With left-top gravity, x and y below are offsets from the screen's top-left corner.
        mWParams.gravity = Gravity.LEFT | Gravity.TOP;

        mWParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mWindowManager = mActivity.getWindowManager();
        mFloatLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.net_error_hint, null);
        TextView tv = (TextView) mFloatLayout.findViewById(R.id.net_hint_tv);
        // setTextSize(float) reads the value as scaled pixels; the layout's own size is kept
        // unless the scaling branch ran.
        if(FSChannelDimens.IS_ADJUST){
        	tv.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
        }
        // Measuring unconstrained gives the content size that the x and y offsets need.
        mFloatLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int temp = mFloatLayout.getMeasuredWidth();
        int vH = mFloatLayout.getMeasuredHeight();
        // Depends on FSChannelDimens.init having run; otherwise the 1280x800 defaults apply.
        // Example: a 300x40 view on 1280x800 lands at x 490, y 754.
        mWParams.x = FSChannelDimens.SCREEN_WIDTH / 2 - temp / 2;
        mWParams.y = FSChannelDimens.SCREEN_HEIGHT - vH - 6;
    }

    public void show() {
        try {
            if (mActivity != null && !mIsShown) {
                // Builds the view only when a piece is missing, so repeated calls reuse one view.
                if (mWindowManager == null || mWParams == null || mFloatLayout == null) {
                    initFloatView();
                }
                // Skipping a view that already has a parent avoids adding the same view to the
                // window twice.
                if (mFloatLayout.getParent() == null) {
                    if (mActivity != null && mWindowManager != null) {
                        mWindowManager.addView(mFloatLayout, mWParams);
                        mIsShown = true;
                    }
                }
            }
        } catch (Exception e) {
            // A failed add is only logged, so mIsShown stays false and a later show can try again.
            FSLogcat.e("FSNetHintWindow", "show", e);
        }
    }

    public void hide() {
        // Returns if show never built the view.
        if (mWindowManager == null || mWParams == null || mFloatLayout == null) {
            return;
        }
        if (mIsShown) {
            if (mFloatLayout.getParent() != null) {
                mWindowManager.removeView(mFloatLayout);
            }
            mIsShown = false;
        }
    }

    public boolean isShowing() {
        return mIsShown;
    }

    /**
     * mWParams is left set, but with mActivity null, show no longer does anything.
     */
    public void onDestroy() {
        if (mIsShown) {
            if (mWindowManager == null || mFloatLayout == null) {
                return;
            }
            if (mFloatLayout.getParent() != null) {
                mWindowManager.removeView(mFloatLayout);
            }
        }
        mFloatLayout = null;
        mWindowManager = null;
        mActivity = null;
    }
}
