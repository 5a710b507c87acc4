/*
 * Shows an image ad loaded from a file path, scaled to fit inside its container while keeping its
 * aspect ratio, and passes clicks on the click layout to the inherited click listener together
 * with mCAd. show() loads the image, sizes the image view, then sets the click region over it. If
 * the container has no size yet, sizing is put off until the next global layout pass by a one-shot
 * listener, which also redoes the click region. destroy() clears the image and detaches the click
 * handler.
 */
package com.obrilor.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.ad.R;
import com.obrilor.ad.utils.Utils;

/**
 * 开机广告
 */
public class FSStartup extends FSTimerLayoutBase implements View.OnClickListener{
    private View mAdHome = null;                //广告根布局
    private ImageView mAdView = null;           //广告图片
    private View mClickHome = null;             //广告点击响应范围
    private View mClick = null;                 //广告点击布局
    private View mTimerHome = null;             //计时器根布局
    /**
     * Created on first need and reused by every deferred resize, so only one instance is ever
     * registered per pending layout.
     */
    private StartupOnGlobalLayoutListener mGlobalLayoutListener = null; //监听器


    public FSStartup(Context context) {
        super(context);
        initialize();
    }

    public FSStartup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    @SuppressLint("NewApi")
    public FSStartup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    /**
     * initView must run first, because initListener uses mClick, which is only assigned there.
     */
    private void initialize() {
        initView();
        initListener();
    }
    
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_startup_ad, this, true);
        mAdHome = findViewById(R.id.startup_adhome);
        mAdView = (ImageView)findViewById(R.id.startup_adview);
        mTimerHome = findViewById(R.id.startup_adtimer_home);
        mTimer = (TextView)findViewById(R.id.startup_adtimer);
        mClickHome = findViewById(R.id.startup_adclickhome);
        mClick = findViewById(R.id.startup_adclick);
        //初始时先将不显示
        mTimer.setVisibility(View.INVISIBLE);
        mTimerHome.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void setTimerVisibility(int visibility) {
        super.setTimerVisibility(visibility);
        if(mTimerHome != null) {
            mTimerHome.setVisibility(visibility);
        }
    }
    
    private void initListener() {
        mClick.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        
        // Only the click layout has this handler; with no listener set the click is ignored.
        if(vid == R.id.startup_adclick && null != this.mClickListener) {
            this.mClickListener.onClick(mCAd);
        }
    }
    
    public FSStartup init() {
        return this;
    }

    /**
     * 显示广告
     * @param path
     * @return
     * @throws Throwable
     */
    @Override
    protected boolean show(String path) throws Throwable{
        // The click region is set after the image, so it matches the image's new size.
        setAdMaterial(path);
        setClickRegion(mClickHome, mAdView);
        return true;
    }

    /**
     * 设置广告素材
     * @param path
     * @throws Throwable
     */
    private void setAdMaterial(String path) throws Throwable {
        // The old drawable is detached before the new one replaces it.
        releaseAdMaterial();
        
        // If the file cannot be decoded, createFromPath returns null and the size lookup below
        // throws out of show.
        setAdMaterial(BitmapDrawable.createFromPath(path));
    }

    private void setAdMaterial(Drawable drawable) {
        // Layout params are sized from the image's intrinsic size before the image is shown.
        resetAdViewSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mAdView.setImageDrawable(drawable);
    }
    
    /**
     * 根据广告属性调整显示布局， 大图填充布局
     * @param srcWidht
     * @param srcHeight
     */
    private void resetAdViewSize(float srcWidht, float srcHeight) {
        // A zero or negative image size leaves the current layout params unchanged.
        if(isDestory || mCAd == null || srcHeight <= 0 || srcWidht <= 0) {
           return;
        }
        
        Utils.measureView(mAdHome);
        
        //获取广告显示区域
        int homeWidth = mAdHome.getWidth();
        int homeHeight = mAdHome.getHeight();
        
        if(homeHeight != 0 && homeWidth != 0) {
            //素材比例
            float scalingWidth = homeWidth / srcWidht;
            float scalingHeight = homeHeight / srcHeight;
            
            //在宽度及高度方向设置适当的缩放比例（大图尽可能透完全在显示区域即可）
            float scaling = Math.min(scalingWidth, scalingHeight);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.width = (int)(srcWidht * scaling);
            params.height = (int)(srcHeight * scaling);
            mAdView.setLayoutParams(params);
        }else { //在布局未初始化的时候，可能没有设置完成大小（当前模块存在初始为0的情况）
            if(mGlobalLayoutListener == null){
                mGlobalLayoutListener = new StartupOnGlobalLayoutListener();
            }
            // A later call before layout overwrites the pending size, so the newest image is the
            // one sized.
            mGlobalLayoutListener.update(srcWidht, srcHeight);
            ViewTreeObserver observer = mAdHome.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }
    
    private class StartupOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private  float srcWidht = 0; 
        private  float srcHeight = 0;
        
        public StartupOnGlobalLayoutListener(){
        }
        
        @Override
        public void onGlobalLayout() {
            // Removed first, so the layout changes made below do not fire it again; a failed
            // removal is ignored.
            try {
                mAdHome.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } catch(Exception e) {
            }
            
            //释放后，更新广告显示 
            FSStartup.this.resetAdViewSize(srcWidht, srcHeight);
            // The click region is redone because the image size has just changed.
            setClickRegion(mClickHome, mAdView);
        }
        
        public void update(float srcWidht, float srcHeight) {
            this.srcWidht = srcWidht;
            this.srcHeight = srcHeight;
        }
    }

    /**
     * 释放广告素材
     */
    @Override
    public void destroy(){
        super.destroy();
        
        releaseAdMaterial();
        // No further clicks are passed on after destroy.
        mClick.setOnClickListener(null);
    }
    
    /**
     * 释放素材
     */
    private void releaseAdMaterial() {
        try {
            Drawable drawable = mAdView.getDrawable();
            if(drawable != null) {
                // Clearing the callback unlinks the drawable from the view before it is dropped.
                drawable.setCallback(null);
            }
            mAdView.setImageDrawable(null);
        }catch(Exception e) {
        }
    }
    
    /**
     * Nothing is restarted here on resume.
     */
    @Override
    protected void resume() {
    }
}
