/*
 * Wraps an inflated layout that holds a loading indicator, an error view and a loading label.
 * Callers can show either the indicator or the error view, or hide the whole widget. The retry
 * listener and tag setters forward straight to the error view.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.pad.R;

public class FSLoadingWidget extends FrameLayout {
    private Context mContext;
    private View mLoading;
    private FSErrorView mError;
    private FSErrorView.OnRetryClick mRetryListener;
    private TextView mLoadingText;

    public FSLoadingWidget(Context context) {
        super(context);
        initView(context);
    }

    public FSLoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FSLoadingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    public void setLoadingText(String text){
        mLoadingText.setText(text);
    }
    
    public void setRetryTag(Object obj){
        if (mError != null){
            mError.setTag(obj);
        }
    }
    
    public void setLoadingTextColor(int res){
        if (mLoadingText != null){
            mLoadingText.setTextColor(res);
        }
    }
    
    public void setOnRetryClickListener(FSErrorView.OnRetryClick listener){
        this.mRetryListener = listener;
        if (mError != null){
            mError.setOnRetryClick(mRetryListener);
        }
    }

    /**
     * The layout is inflated without a parent, so its root's XML layout attributes are dropped.
     * addView then gives it FrameLayout's default params, which fill this view.
     */
    private void initView(Context ctx){
        this.mContext = ctx;
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_common_loading_error_layout, null);
        mLoading = v.findViewById(R.id.loading);
        mError = (FSErrorView)v.findViewById(R.id.fs_error_view);
        mLoadingText = (TextView)v.findViewById(R.id.common_loadmorebtn_textview);
        addView(v);
    }

    /**
     * Loading takes priority over error: show(true, true, n) shows only the loading view and
     * ignores n. The error number reaches the error view only when isLoading is false and isError
     * is true, and both false hides the widget.
     */
    public void show(boolean isLoading, boolean isError, int errorNo){
        if (isLoading){
            setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else if (isError){
            setVisibility(View.VISIBLE);
            mError.setVisibility(View.VISIBLE);
            mError.show(errorNo);
            mLoading.setVisibility(View.GONE);
        } else {
            setVisibility(View.GONE);
            mError.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
        }
    }
}
