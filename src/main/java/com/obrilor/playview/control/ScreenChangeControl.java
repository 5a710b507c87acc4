/*
 * Follows the device's physical rotation and forces the activity into portrait or landscape to
 * match, turning fullscreen off or on with it. Starting replaces any earlier listener, and
 * stopOrientationChangeListener must be called to turn sensing off. mCurrentOrientation records
 * the orientation this class last applied, true for portrait, so each change is applied once per
 * crossing rather than on every reading.
 */
package com.obrilor.playview.control;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.obrilor.nplayer.tools.LogManager;

public class ScreenChangeControl {

    public static final String TAG = "ScreenChangedControl";
    protected Activity mActivity;
    /**
     * Starts as true, so the first portrait reading does nothing and the first landscape reading
     * switches.
     */
    private Boolean mCurrentOrientation = true;
    private OrientationEventListener mOrEventListener;

    /**
     * 开始监听屏幕变化
     */
    public final void startOrientationChangeListener(Activity activity) {
        // Disables any existing listener first, so repeated starts never leave two listeners
        // running.
        stopOrientationChangeListener();
        mActivity = activity;
        mOrEventListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int rotation) {
                // The portrait bands are 0 to 45, 315 and up, and 135 to 225 degrees, with the
                // boundary values 45, 135, 225 and 315 falling on the portrait side. A reading of
                // -1, reported when the device lies flat, matches neither branch and is ignored.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315) || ((rotation >= 135) && (rotation <= 225))) {// portrait
                    if (!mCurrentOrientation && (ScreenChangeControl.this.mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                        mCurrentOrientation = true;
                        ScreenChangeControl.this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ScreenChangeControl.this.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        LogManager.i(TAG, "变竖屏");
                    }
                } else if (((rotation > 45) && (rotation < 135)) || ((rotation > 225) && (rotation < 315))) {// landscape
                    // Both landscape bands request the same fixed landscape orientation, so
                    // turning to either side gives the same result.
                    if (mCurrentOrientation && (ScreenChangeControl.this.mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                        mCurrentOrientation = false;
                        ScreenChangeControl.this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ScreenChangeControl.this.mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        LogManager.i(TAG, "变横屏");
                    }
                }
            }
        };

        // Readings only start arriving after enable.
        mOrEventListener.enable();
    }

    /**
     * 停止监听屏幕变化
     */
    public final void stopOrientationChangeListener() {
        if (mOrEventListener != null) {
            mOrEventListener.disable();
            mOrEventListener = null;
        }
    }


}
