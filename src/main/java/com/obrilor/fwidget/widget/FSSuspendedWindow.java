/*
 * Shows an icon in a floating window added through WindowManager, outside any view hierarchy. The
 * constructor inflates the view, sizes the icon, wires up clicks and builds wrap-content window
 * params at position 0,0. show then lets OnLoadCallBack adjust those params and load the icon
 * before it adds the view and reports READY. Taps on the base or the icon report the current
 * entity, setLocation moves the window in place, and onDestory clears the icon, empties the base
 * and removes the window.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilor.fwidget.R;

public class FSSuspendedWindow<T> {

    private final String TAG = FSSuspendedWindow.class.getSimpleName();

    private WindowManager mWindowManager = null;
    private View mRootView = null;
    private FrameLayout mBase = null;
    private ImageView mIcon = null;

    /**
     * Shared by show, addView and setLocation; the callback's setLocation edits this same object
     * directly.
     */
    private WindowManager.LayoutParams mParams = null;

    private T mEntity = null;
    private OnWindowClickListener<T> mWindowClickListener = null;
    private FSOnStateChangeListener<T> mStateChangeListener = null;
    private OnLoadCallBack<T> mLoadCallBack = null;

    public interface OnLoadCallBack<T> {

        /**
         * 加载浮窗图
         *
         * @param entity 内容
         * @param iconView 默认提供的控件，建议使用ImageLoader来加载图资源（可随时取消）
         */
        void loadIcon(T entity, ImageView iconView);

        /**
         * 设置Window在屏幕上的位置，所有设置结果均可以在params中进行
         *
         * @param entity 内容
         * @param params 系统提供的布局参数，包含浮窗的相关属性
         */
        void setLocation(T entity, WindowManager.LayoutParams params);

    }

    public FSSuspendedWindow<T> show(T entity, OnLoadCallBack<T> callBack, FSOnStateChangeListener<T> listener) {
        mEntity = entity;
        setStateChangeListener(listener);
        mLoadCallBack = callBack;
        // The callback positions the window and loads the icon before the view is attached, so it
        // first appears in place.
        mLoadCallBack.setLocation(mEntity, mParams);
        mLoadCallBack.loadIcon(mEntity, mIcon);
        addView(mRootView, mParams);
        onStateChanged(FSOnStateChangeListener.State.READY);
        return this;
    }

    private void addView(View view, ViewGroup.LayoutParams params) {
        try {
            // Removing first lets show be called again on a window that is already showing,
            // without adding the view twice; the error when it is not attached yet is ignored.
            mWindowManager.removeView(view);
        } catch (Exception e) {
        }
        mWindowManager.addView(view, params);
    }

    // destory

    public void onDestory() {
        recycleIcon();
        destoryBase();
        removeWindow();
    }

    public FSSuspendedWindow(Context ctx, int width, int height) {
        super();
        mWindowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        initView(ctx);
        // Width and height size the icon in pixels; the window wraps its content, so its size
        // follows the icon.
        resetIconSize(width, height);
        initListener();
        initParams(width, height);
    }

    @SuppressLint("InflateParams")
    private void initView(Context ctx) {
        // Inflated with no parent because the view is attached to a window, not to a layout.
        mRootView = LayoutInflater.from(ctx).inflate(R.layout.view_suspended_window, null, false);
        mBase = (FrameLayout)mRootView.findViewById(R.id.suspended_base);
        mIcon = (ImageView)mRootView.findViewById(R.id.suspended_icon);
    }

    private void resetIconSize(int width, int height) {
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        params.width = width;
        params.height = height;
    }

    private void initListener() {
        mBase.setOnClickListener(mClickListener);
        mIcon.setOnClickListener(mClickListener);
    }

    private WindowManager.LayoutParams initParams(int width, int height) {
        mParams = new WindowManager.LayoutParams();
        // 类型
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // 不获取焦点,窗口外的Touch事件交给后面的窗口
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 位置
        mParams.x = 0;
        mParams.y = 0;
        // 设置大小
        mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 像素格式
        mParams.format = PixelFormat.RGBA_8888;
        return mParams;
    }

    /**
     * 设置要显示的图片
     *
     * @param drawable
     */
    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    /**
     * 设置要显示的图片
     *
     * @param bm
     */
    public void setIcon(Bitmap bm) {
        mIcon.setImageBitmap(bm);
    }

    /**
     * 设置要显示的图片
     *
     * @param resId
     */
    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setLocation(int x, int y) {
        // The position is stored before the update, so it holds even when the window is not shown;
        // an update before show or after removal fails and is only logged.
        mParams.x = x;
        mParams.y = y;
        updateWindow();
    }

    /**
     * 更新显示和位置
     */
    private void updateWindow() {
        try {
            mWindowManager.updateViewLayout(mRootView, mParams);
        } catch (Exception e) {
            Log.e(TAG, "updateWindow", e);
        }
    }

    private final void onStateChanged(FSOnStateChangeListener.State state) {
        if (mStateChangeListener == null) {
            return;
        }
        mStateChangeListener.onStateChanged(mEntity, state);
    }

    public void setStateChangeListener(FSOnStateChangeListener<T> listener) {
        mStateChangeListener = listener;
    }

    // click

    public interface OnWindowClickListener<T> {

        void onClick(T entity);

    }

    public void setOnWindowClickListener(OnWindowClickListener<T> listener) {
        mWindowClickListener = listener;
    }

    /**
     * Base and icon share this listener; it reports the entity given to show, which is null before
     * show.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWindowClickListener != null) {
                mWindowClickListener.onClick(mEntity);
            }
        }
    };

    /**
     * Clears the drawable's callback and the image, then drops the icon reference; errors are
     * ignored so destruction carries on.
     */
    private void recycleIcon() {
        Drawable drawable = null;
        try {
            drawable = mIcon.getDrawable();
            if (drawable != null) {
                mIcon.getDrawable().setCallback(null);
            }
            drawable = null;
            setIcon(drawable);
            mIcon = null;
        } catch (Exception e) {
        }
    }

    private void destoryBase() {
        try {
            // Removes the base's children and then drops the reference to it.
            mBase.removeAllViews();
            mBase = null;
        } catch (Exception e) {
        }
    }

    private void removeWindow() {
        try {
            // The error is ignored if the window was never added or has already been removed.
            mWindowManager.removeView(mRootView);
        } catch (Exception e) {
        }
    }

}
